/*
 * Handles a tile tap. When editing (editId > 0) it makes the story the cover; otherwise it toggles
 * the story id in picked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import ru.pelvevex.app.data.auth.StoryDto

/** Действие плитки (тап): один клик — выбрать/снять; в редактировании сразу ставит обложкой. */
internal class StoryPickAction(
    private val editId: Long, private val s: StoryDto,
    private val picked: SnapshotStateList<Long>,
    private val coverIdState: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        if (editId > 0) {
            coverIdState.value = s.id
        } else {
            // remove returns false when the id is absent, so this one line adds absent ids and
            // drops present ones.
            if (!picked.remove(s.id)) picked.add(s.id)
        }
    }
}
