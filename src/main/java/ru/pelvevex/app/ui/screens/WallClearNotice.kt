/*
 * Callback that dismisses the notice by writing null to the shared nullable String state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Закрыть нотис. */
private class WallClearNotice(
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { notice.value = null }
}
