/*
 * Callback that sets showPassword to true; a successful password change resets it to false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AccountSettingsShowPasswordAction(
    private val showPassword: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPassword.value = true
    }
}
