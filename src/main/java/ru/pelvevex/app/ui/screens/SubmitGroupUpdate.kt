/*
 * Sends the edited group title and description to the repository and reports the outcome through
 * shared states.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun submitGroupUpdate(
    repo: AuthRepository,
    chatId: Long,
    desc: RichFieldState,
    onDone: () -> Unit,
    busyState: MutableState<Boolean>,
    errState: MutableState<String?>,
    titleState: MutableState<String>,
) {
    // Busy is set and any old error is cleared before the request, so no stale message stays
    // visible.
    busyState.value = true
    errState.value = null
    val title = titleState.value.trim()
    // Both values are trimmed, so a title of "  News " is sent as "News".
    val descText = desc.toMarkup().trim()
    when (val r = repo.updateGroup(chatId, title, descText)) {
        is ApiResult.Ok -> onDone()
        is ApiResult.Err -> errState.value = r.message
    }
    // Runs after either result, so busy is reset on success and on error.
    busyState.value = false
}
