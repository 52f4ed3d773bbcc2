/*
 * Forwards every message of a row: closes the menu, passes all ids to ForwardBus, then opens the
 * forward picker.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ForwardBus

internal class ForwardRowMessages(
    private val row: ChatRow,
    private val context: Context,
    private val onForwardToPicker: () -> Unit,
    private val menuId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // The label is the media_count plural, with the row size as both quantity and argument,
        // e.g. 3 for a row of three messages.
        ForwardBus.set(
            row.msgs.map { it.id.toLong() },
            context.resources.getQuantityString(
                R.plurals.media_count, row.msgs.size, row.msgs.size,
            ),
        )
        onForwardToPicker()
    }
}
