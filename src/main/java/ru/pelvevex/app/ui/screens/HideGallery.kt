/*
 * Turns the gallery flag off, as GalleryItemsPicked also does first.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideGallery(private val showGallery: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showGallery.value = false
    }
}
