/*
 * Resets the banner id held in menuBanner to null, undoing SelectBannerAction.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearMenuBannerAction(
    private val menuBanner: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        menuBanner.value = null
    }
}
