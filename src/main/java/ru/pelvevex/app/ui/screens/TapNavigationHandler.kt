/*
 * Tap callback that steps through stories: taps in the left third move back and other taps move
 * forward, and progress resets after each step within the list. At either end it calls prevAuthor
 * or nextAuthor and returns without changing index or progress.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// тап по левой трети — назад, по остальной части — вперёд
class TapNavigationHandler(private val scope: PointerInputScope, private val index: MutableState<Int>, private val progress: MutableState<Float>, private val queue: List<String>, private val vid: MutableState<String?>, private val stories: MutableState<List<ru.pelvevex.app.data.auth.StoryDto>>, private val onBack: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
            // Example: a width of 300 puts the boundary at 99, so a tap at x 98 goes back.
            if (offset.x < scope.size.width * 0.33f) {
                if (index.value <= 0) { prevAuthor(queue, vid, progress); return }
                index.value = index.value - 1
            } else {
                if (index.value >= stories.value.lastIndex) { nextAuthor(queue, onBack, vid, progress); return }
                index.value = index.value + 1
            }
            progress.value = 0f
        }
}
