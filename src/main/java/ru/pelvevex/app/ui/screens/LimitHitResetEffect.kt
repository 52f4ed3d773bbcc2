package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Auto-clear the limit hint shortly after it appears. */
suspend fun CoroutineScope.limitHitResetEffect(
    limitHit: MutableState<Boolean>,
) {
    if (limitHit.value) {
        // Clears after 1.5 seconds; cancellation during the delay leaves the flag set.
        delay(1_500)
        limitHit.value = false
    }
}
