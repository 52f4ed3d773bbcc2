/*
 * Either removes the story from a highlight or deletes it outright, depending on inHighlight. It
 * then updates the viewer's list, index and progress, or closes the viewer.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryDto

internal suspend fun deleteOrRemoveStory(inHighlight: Boolean, repo: AuthRepository, highlightId: Long, id: Long, onBack: () -> Unit, ctx: Context, stories: MutableState<List<StoryDto>>, deleting: MutableState<Boolean>, index: MutableState<Int>, progress: MutableState<Float>, notice: MutableState<String?>) {
        val res = if (inHighlight) repo.removeFromHighlight(highlightId, id) else repo.deleteStory(id)
        when (res) {
            is ApiResult.Ok -> {
                val rest = stories.value.filter { it.id != id }
                StoriesBus.bump()
                HighlightsBus.bump()
                deleting.value = false
                // When no stories remain, the viewer closes through onBack and the list state is
                // left unchanged.
                if (rest.isEmpty()) onBack()
                else {
                    stories.value = rest
                    // Keeps the index in range after the list shrinks; for example, index 2 of 3
                    // stories becomes 1. Progress restarts for the story now shown.
                    index.value = index.value.coerceAtMost(rest.lastIndex)
                    progress.value = 0f
                }
            }
            is ApiResult.Err -> { deleting.value = false; notice.value = ctx.getString(R.string.story_delete_failed) }
        }
    }
