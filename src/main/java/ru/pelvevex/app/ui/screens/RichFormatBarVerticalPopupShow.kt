/*
 * Suspend callback that shows the popup by setting the shared visible flag to true, without
 * suspending.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Показывает всплывающую панель. */
private class RichFormatBarVerticalPopupShow(
    private val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        visible.value = true
    }
}
