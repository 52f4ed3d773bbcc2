/*
 * Turns each press on the record control into one of four outcomes. A release within the tap
 * window toggles record mode. Otherwise recording starts, and the press is tracked until a
 * leftward swipe cancels it, an upward swipe locks it, or release stops it. Drag deltas are summed
 * in pixels across events and consumed as they arrive.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange

internal suspend fun PointerInputScope.recordGestures(onToggleRecordMode: () -> Unit, onRecordStart: () -> Unit, onRecordCancel: () -> Unit, onRecordLock: () -> Unit, onRecordStop: (Boolean) -> Unit) {
  awaitEachGesture {
    awaitFirstDown(requireUnconsumed = false)
    // A release within 220 ms counts as a tap that switches the record mode
    val tap = withTimeoutOrNull(220L) { waitForUpOrCancellation() }
    if (tap != null) {
      onToggleRecordMode()
      return@awaitEachGesture
    }
    onRecordStart()
    var dx = 0f
    var dy = 0f
    // 1 = swiped left to cancel, 2 = swiped up to lock, 0 = released
    val end = kotlin.run {
      while (true) {
        val event = awaitPointerEvent()
        // A missing change or a lifted finger ends the loop with 0, so recording stops with true.
        val change = event.changes.firstOrNull() ?: break
        if (!change.pressed) break
        val dragDx = change.positionChange().x
        val dragDy = change.positionChange().y
        dx += dragDx
        dy += dragDy
        change.consume()
        // Cancel is checked before lock, so a total drift of (-150, -120) px gives 1, not 2.
        if (dx < -140f) return@run 1
        if (dy < -110f) return@run 2
      }
      0
    }
    when (end) {
      1 -> onRecordCancel()
      2 -> onRecordLock()
      else -> onRecordStop(true)
    }
  }
}
