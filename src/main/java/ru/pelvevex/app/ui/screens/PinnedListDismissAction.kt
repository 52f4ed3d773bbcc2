/*
 * Callback holding the shared menu-target state and resetting it to null on each call.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// Закрывает меню.
internal class PinnedListDismissAction(private val menuFor: MutableState<Int?>) :
    () -> Unit {
    override fun invoke() {
        menuFor.value = null
    }
}
