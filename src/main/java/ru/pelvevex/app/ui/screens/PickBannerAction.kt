/*
 * Starts a banner image pick via startPick, sharing the pick target and gallery flag with avatar
 * picks.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PickBannerAction(
    private val pickTarget: MutableState<String?>,
    private val showGallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startPick(pickTarget, showGallery, "banner")
    }
}
