package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.GroupSummaryDto

/**
 * Строка группы в списке чатов: [GroupRow] с колбэками открытия, действия модели,
 * выбора группы для отключения звука и для перемещения в папку.
 */
internal class ChatsScreenGroupRowLambda(
    private val onOpenGroup: (groupId: Long, title: String) -> Unit,
    private val vm: ChatsListViewModel,
    private val muteGroupTarget: MutableState<GroupSummaryDto?>,
    private val groupToMove: MutableState<GroupSummaryDto?>,
) {
    @Composable
    operator fun invoke(g: GroupSummaryDto) {
        // Arguments are positional: open, model action, mute target, move target. Reordering them
        // silently wires the wrong action to each menu item in GroupRow.
        GroupRow(
            g,
            { onOpenGroup(g.chatId, g.title) },
            GroupPinAction(vm, g),
            { muteGroupTarget.value = g },
            { groupToMove.value = g },
        )
    }
}
