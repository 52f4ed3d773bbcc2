/*
 * Suspend callback that only sets visible to true; the coroutine scope it receives is never used.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ShowPanelFlyout(
    private val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { visible.value = true }
}
