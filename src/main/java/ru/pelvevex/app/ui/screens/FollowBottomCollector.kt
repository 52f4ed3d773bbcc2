package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns bottom following on when the newest item is at the top of the reversed list,
 * and off when the user scrolls away from it.
 */
class FollowBottomCollector(
    private val followBottomDelegate: MutableState<Boolean>,
) : FlowCollector<Triple<Int, Boolean, Boolean>> {
    override suspend fun emit(value: Triple<Int, Boolean, Boolean>) {
        val (first, userScrolling, auto) = value
        if (first == 0) {
            followBottomDelegate.value = true
        } else if (userScrolling && !auto && first > 1) {
            // This is reached only for a user scroll past index 1. Index 1 or an automatic scroll
            // leaves the flag unchanged.
            followBottomDelegate.value = false
        }
    }
}
