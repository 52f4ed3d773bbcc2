/*
 * Records row as the pending delete target in deleteTarget, replacing any earlier target.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatsScreenSetDeleteTargetLambda(
    private val row: ChatRowUi,
    private val deleteTarget: MutableState<ChatRowUi?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = row
    }
}
