/*
 * Callable that passes videoMode and false to setVideoMode each time it runs.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class SetPhotoMode(
    private val videoMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setVideoMode(videoMode, false)
    }
}
