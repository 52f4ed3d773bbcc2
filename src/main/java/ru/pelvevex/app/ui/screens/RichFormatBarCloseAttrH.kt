/*
 * Writing null into attrOpen closes whichever attribute menu is currently open.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class RichFormatBarCloseAttrH(
    private val attrOpen: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        attrOpen.value = null
    }
}
