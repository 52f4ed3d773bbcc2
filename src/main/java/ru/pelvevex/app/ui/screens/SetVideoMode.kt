/*
 * Callable that passes videoMode and true to setVideoMode each time it runs.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class SetVideoMode(
    private val videoMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setVideoMode(videoMode, true)
    }
}
