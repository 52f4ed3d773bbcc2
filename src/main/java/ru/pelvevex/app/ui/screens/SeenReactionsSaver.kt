/*
 * Merges each emitted map of message id to reaction signature into the shared state map, and
 * persists the whole map through SeenReactions only when an entry changed.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.SeenReactions

class SeenReactionsSaver(
    private val context: Context,
    private val pelvevexId: String,
    private val seenReactionSig: SnapshotStateMap<Int, Int>,
) : FlowCollector<Map<Int, Int>> {
    override suspend fun emit(value: Map<Int, Int>) {
        var changed = false
        value.forEach { (id, sig) ->
            if (seenReactionSig[id] != sig) {
                seenReactionSig[id] = sig
                changed = true
            }
        }
        if (changed) SeenReactions.save(context, pelvevexId, seenReactionSig)
    }
}
