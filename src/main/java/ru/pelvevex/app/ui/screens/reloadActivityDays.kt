/*
 * Same steps as refreshActivityDays: stores the loaded days as a set, then sets calLoading to
 * false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private suspend fun reloadActivityDays(vm: ChatViewModel, activityDays: MutableState<Set<String>>, calLoading: MutableState<Boolean>) {
    activityDays.value = vm.loadActivityDays().toSet()
    calLoading.value = false
}
