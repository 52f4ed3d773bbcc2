/*
 * Background tap handler that hides the bottom panel; the tap position is ignored.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Тап по фону скрывает нижнюю панель. */
internal class PanelDismisser(
    private val showPanel: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) { setShowPanel(showPanel, false) }
}
