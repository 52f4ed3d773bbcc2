/*
 * Fills a lazy column with one user row per list entry, each followed by a thin divider. Each row
 * gets its subscription and block status from the view model. A tap on the row opens either a chat
 * or the user's page, depending on the primaryActionChat flag. Blocking is not done here: the
 * block callback only records the user in the shared block-target state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class UsersListLazyColumnContent(
    private val list: List<UserDto>,
    private val vm: UsersListViewModel,
    private val primaryActionChat: Boolean,
    private val onOpenChat: (String, String?) -> Unit,
    private val onOpenPage: (String) -> Unit,
    private val blockTarget: MutableState<UserDto?>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // Rows are keyed by pelvevexId so they keep their state when the list changes. A duplicate
        // pelvevexId makes the lazy list throw.
        lazyColumn.items(
            count = list.size,
            key = { list[it].pelvevexId },
        ) { index ->
            val dto = list[index]
            val subscribed = vm.isSubscribed(dto)
            val blocked = vm.isBlocked(dto)
            // When primaryActionChat is true, a tap on the row does the same as the write action
            // and opens the chat with the user's id and name. Otherwise it opens the user's page
            // by id.
            val primaryAction: () -> Unit = {
                if (primaryActionChat) {
                    onOpenChat(dto.pelvevexId, dto.name)
                } else {
                    onOpenPage(dto.pelvevexId)
                }
            }
            val openChat: () -> Unit = { onOpenChat(dto.pelvevexId, dto.name) }
            val toggleSubscription: () -> Unit = { vm.toggleSub(dto) }
            // Only stores the target user. No block happens until something acts on that state.
            val requestBlock: () -> Unit = { blockTarget.value = dto }
            UserRow(
                user = dto,

                subscribed = subscribed,
                blocked = blocked,
                onOpenPage = primaryAction,
                onWrite = openChat,
                onToggleSub = toggleSubscription,
                onBlock = requestBlock,
            )
            // The divider starts 74 dp from the left edge and uses the theme's border colour at
            // 40% opacity.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 74.dp)
                    .height(1.dp)
                    .background(LocalPelvevexColors.current.border.copy(alpha = 0.4f)),
            )
        }
    }
}
