/*
 * Submit callback that reads the three password states only when it runs and passes them to
 * onSubmit.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangePasswordSubmit(
    private val onSubmit: (String, String, String) -> Unit,
    private val currentState: MutableState<String>,
    private val newState: MutableState<String>,
    private val repeatState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Argument order is current, new, repeat; swapping the states would send the wrong values.
        onSubmit(currentState.value, newState.value, repeatState.value)
    }
}
