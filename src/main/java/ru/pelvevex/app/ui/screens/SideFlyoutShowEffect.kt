/*
 * A suspend block that sets the shared visibility flag to true each time it is run.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SideFlyoutShowEffect(
    private val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        visible.value = true
    }
}
