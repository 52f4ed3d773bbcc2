/*
 * Switches from the gallery to the camera by turning the gallery flag off and the camera flag on.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChooseCamera(
    private val showGallery: MutableState<Boolean>,
    private val showCamera: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGallery.value = false
        showCamera.value = true
    }
}
