package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Calendar "pick a date": resolve the anchor message for that day, close the
 *  calendar and the search, and jump to the anchor with a blink. */
private suspend fun jumpToMessageDay(
    vm: ChatViewModel, day: String,
    showCalendar: MutableState<Boolean>, searching: MutableState<Boolean>,
    search: MutableState<String>, scope: CoroutineScope, rows: State<List<ChatRow>>,
    listState: LazyListState, blink: Animatable<Float, AnimationVector1D>,
    hlDay: MutableState<String?>, hlMsg: MutableState<Int?>,
) {
    // An anchor of zero or less means no message was found for that day.
    val anchor = vm.messageAtDay(day)
    showCalendar.value = false
    // Calendar and search close even when no anchor is found.
    searching.value = false; search.value = ""
    if (anchor > 0) {
        // Jumps only to a positive anchor id, with byDate set.
        jumpAndBlink(scope, rows, listState, blink, hlDay, hlMsg, anchor, byDate = true)
    }
}
