/*
 * Marks the captured chat as the one to move by writing it into chatToMove.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ChatSummaryDto

internal class ChatsScreenSetChatToMoveLambda(
    private val c: ChatSummaryDto,
    private val chatToMove: MutableState<ChatSummaryDto?>,
) : () -> Unit {
    /**
     * run only wraps the assignment so that invoke returns Unit.
     */
    override fun invoke() = run { chatToMove.value = c }
}
