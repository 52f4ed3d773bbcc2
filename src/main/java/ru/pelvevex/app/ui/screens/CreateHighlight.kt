/*
 * Creates a highlight from one story and writes the outcome into the caller's state. On success,
 * the returned data joins alreadyIn, the busy flag and picker close, HighlightsBus is bumped and a
 * titled notice appears. On failure, the server message is shown.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun createHighlightFromStory(repo: AuthRepository, cleanTitle: String, id: Long, ctx: Context, alreadyIn: MutableState<Set<Long>>, highlightBusy: MutableState<Boolean>, pickHighlight: MutableState<Boolean>, notice: MutableState<String?>) {
        when (val res = repo.createHighlight(cleanTitle, listOf(id))) {
            is ApiResult.Ok -> {
                alreadyIn.value = alreadyIn.value + res.data
                highlightBusy.value = false
                pickHighlight.value = false
                HighlightsBus.bump()
                notice.value = ctx.getString(R.string.highlight_created, cleanTitle)
            }
            is ApiResult.Err -> {
                // The picker stays open on failure, so the user can pick again.
                highlightBusy.value = false
                notice.value = res.message
            }
        }
    }
