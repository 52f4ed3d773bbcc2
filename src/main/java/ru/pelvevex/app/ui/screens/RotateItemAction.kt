/*
 * Turns curItem's Uri a further 90 degrees in rotations, starting from 0 when no angle is stored
 * and wrapping, so 270 becomes 0.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class RotateItemAction(
    private val curItem: Pair<Uri, Boolean>,
    private val rotations: SnapshotStateMap<Uri, Int>,
) : () -> Unit {
    override fun invoke() {
        val uri = curItem.first
        val deg = ((rotations[uri] ?: 0) + 90) % 360
        rotations[uri] = deg
    }
}
