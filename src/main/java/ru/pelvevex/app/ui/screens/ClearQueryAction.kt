/*
 * A no-argument callback that resets the held query text to empty.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearQueryAction(
    private val queryState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        queryState.value = ""
    }
}
