/*
 * Sends a password change through the repository and writes the outcome to notice: on Ok the
 * returned data string, on Err its message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

private suspend fun accountSettingsChangePassword(
    repo: AuthRepository,
    currentPassword: String,
    newPassword: String,
    repeatPassword: String,
    showPassword: MutableState<Boolean>,
    notice: MutableState<String?>,
) {
    when (val result = repo.changePassword(currentPassword, newPassword, repeatPassword)) {
        is ApiResult.Ok -> {
            // Only the Ok branch clears showPassword; after an Err the flag keeps its value, so
            // the form stays shown for another try.
            showPassword.value = false
            notice.value = result.data
        }
        is ApiResult.Err -> notice.value = result.message
    }
}
