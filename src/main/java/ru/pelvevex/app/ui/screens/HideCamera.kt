/*
 * Turns the camera flag off; ChooseCamera is the callback that turns it on.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideCamera(private val showCamera: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCamera.value = false
    }
}
