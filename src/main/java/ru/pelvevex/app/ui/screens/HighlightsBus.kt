package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Refresh signal for the highlights rows, the same pattern as [StoriesBus]: bumping the version
 * makes observers reload their highlights.
 */
object HighlightsBus {
    var version by mutableStateOf(0)
        private set

    fun bump() {
        version++
    }
}
