/*
 * Asks the repository to leave the chat's group. On success it calls onLeft; on failure it shows
 * the error's message as a toast through setToastMessage.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun groupProfileLeaveCoroutine26(
    repository: AuthRepository,
    chatId: Long,
    onLeft: () -> Unit,
    toast: MutableState<String?>,
) {
    when (val r = repository.leaveGroup(chatId)) {
        is ApiResult.Ok -> onLeft()
        is ApiResult.Err -> setToastMessage(toast, r.message)
    }
}
