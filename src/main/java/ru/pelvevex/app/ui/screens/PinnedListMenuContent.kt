/*
 * Builds the items of one pinned row's action menu inside a ColumnScope. Each item first closes
 * the menu by setting menuFor to null, then passes this row's message id to its callback. Selected
 * ids gather in the shared mutable list.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

// Контент меню действий над строкой закрепа; снятие и выбор — только если снимать закреп можно.
internal class PinnedListMenuContent(
    private val onOpenInChat: (Int) -> Unit,
    private val m: Msg,
    private val mayUnpin: Boolean,
    private val onUnpin: (Int) -> Unit,
    private val menuFor: MutableState<Int?>,
    private val onSelectMode: (Boolean) -> Unit,
    private val selected: MutableList<Int>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Opening in chat is offered whatever the value of mayUnpin.
        MsgMenuItem(stringResource(R.string.msg_open_in_chat), R.drawable.ic_forward) {
            menuFor.value = null; onOpenInChat(m.id)
        }
        if (mayUnpin) {
            MsgMenuItem(stringResource(R.string.action_unpin), R.drawable.ic_pin) {
                menuFor.value = null; onUnpin(m.id)
            }
            MsgMenuItem(stringResource(R.string.action_select), R.drawable.ic_check) {
                // Select mode starts with this message already marked in selected.
                menuFor.value = null; onSelectMode(true); selected.add(m.id)
            }
        }
    }
}
