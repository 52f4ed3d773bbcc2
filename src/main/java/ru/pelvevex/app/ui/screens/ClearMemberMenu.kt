/*
 * Click handler that closes the member menu by resetting the shared menuFor state to null.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearMemberMenu(
    private val menuFor: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        menuFor.value = null
    }
}
