/*
 * Flips the filter-expanded flag on each call, so two calls restore its first value.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ChatsFilterToggle(
    private val filterExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        filterExpanded.value = !filterExpanded.value
    }
}
