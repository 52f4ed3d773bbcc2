/*
 * Fetches the current user's highlights from the repository into the given state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.HighlightDto
import ru.pelvevex.app.data.auth.TokenStorage

internal suspend fun loadMyHighlights(ctx: Context, repo: AuthRepository, myHighlights: MutableState<List<HighlightDto>>) {
            // A blank stored id returns early, so no request is made and the list keeps its old
            // value.
            val myId = TokenStorage.myPelvevexId(ctx).ifBlank { return }
            // Errors are ignored, leaving the previous list in place.
            when (val r = repo.highlights(myId)) {
                is ApiResult.Ok -> myHighlights.value = r.data
                else -> Unit
            }
        }
