/*
 * Records row as the pending mute target in muteTarget, replacing any earlier target.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatsScreenSetMuteTargetLambda(
    private val row: ChatRowUi,
    private val muteTarget: MutableState<ChatRowUi?>,
) : () -> Unit {
    override fun invoke() {
        muteTarget.value = row
    }
}
