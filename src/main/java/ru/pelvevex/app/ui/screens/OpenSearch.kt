/*
 * Turns the shared searching flag on each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenSearch(
    private val searching: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        searching.value = true
    }
}
