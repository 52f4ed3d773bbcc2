/*
 * Asks the repository to add one story to a highlight, then updates shared UI state. On success it
 * records the highlight, closes the picker and shows a notice with the title. On error it only
 * clears the busy flag and shows a failure notice.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.HighlightDto

// --- добавление истории в выбранный highlight ---
suspend fun addStoryToHighlight(repo: AuthRepository, highlight: HighlightDto, storyId: Long, ctx: Context, alreadyIn: MutableState<Set<Long>>, highlightBusy: MutableState<Boolean>, pickHighlight: MutableState<Boolean>, notice: MutableState<String?>) {
        val r = repo.addToHighlight(highlight.id, listOf(storyId))
        when (r) {
            is ApiResult.Ok -> {
                // Set union, so an id already present leaves the set unchanged.
                alreadyIn.value = alreadyIn.value + highlight.id
                highlightBusy.value = false; pickHighlight.value = false
                HighlightsBus.bump()
                notice.value = ctx.getString(R.string.story_added_to, highlight.title)
            }
            is ApiResult.Err -> { highlightBusy.value = false; notice.value = ctx.getString(R.string.story_add_failed) }
        }
    }
