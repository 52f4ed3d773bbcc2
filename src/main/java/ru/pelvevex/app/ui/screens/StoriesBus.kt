package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Lightweight bus to refresh the stories rings without an event stream.
 * Bumping the version makes observers reload the contact rings.
 */
object StoriesBus {
    var version by mutableStateOf(0)
        private set

    /**
     * Observers react to any change of the value, and the number itself has no meaning.
     */
    fun bump() {
        version++
    }
}
