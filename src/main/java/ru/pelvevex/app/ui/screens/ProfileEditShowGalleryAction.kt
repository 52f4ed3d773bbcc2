/*
 * Fits wherever a () -> Unit click handler is expected, and both flags are MutableState values
 * owned by the caller, so these writes reach every composable that reads them.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Закрывает меню аватарки и открывает галерею. */
internal class ProfileEditShowGalleryAction(
    private val avatarMenu: MutableState<Boolean>,
    private val showGallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        avatarMenu.value = false
        showGallery.value = true
    }
}
