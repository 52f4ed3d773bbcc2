/*
 * Loads activity days into state as a set, dropping duplicates, then clears the calendar loading
 * flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private suspend fun refreshActivityDays(vm: ChatViewModel, activityDays: MutableState<Set<String>>, calLoading: MutableState<Boolean>) {
    activityDays.value = vm.loadActivityDays().toSet()
    calLoading.value = false
}
