/*
 * Callback storing each edit of the repeated password in repeatState, read by
 * ChangePasswordSubmit.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangePasswordRepeatInput(
    private val repeatState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        repeatState.value = value
    }
}
