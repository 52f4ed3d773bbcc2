package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Click handler that starts image picking with the target "banner".
 */
internal class PickBannerAction(
  private val pickTarget: MutableState<String?>,
  private val showGallery: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    startPick(pickTarget, showGallery, "banner")
  }
}
