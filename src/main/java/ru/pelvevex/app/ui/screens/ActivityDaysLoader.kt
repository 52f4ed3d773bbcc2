/*
 * Fills the activity-day state from the view model as a set, then clears the loading flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class ActivityDaysLoader(
    private val vm: ChatViewModel,
    private val activityDaysDelegate: MutableState<Set<String>>,
    private val calLoadingDelegate: MutableState<Boolean>,
) {
    suspend fun load() {
        activityDaysDelegate.value = vm.loadActivityDays().toSet()
        // Not reached if loadActivityDays throws, so the flag stays true then.
        calLoadingDelegate.value = false
    }
}
