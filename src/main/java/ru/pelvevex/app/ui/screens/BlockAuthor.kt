package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryViewerDto

// --- заблокировать зрителя истории и показать уведомление ---
suspend fun blockAuthor(repo: AuthRepository, viewer: StoryViewerDto, ctx: Context, notice: MutableState<String?>) {
        // Blocks by pelvevexId; the name appears only in the success message.
        val r = repo.setBlock(viewer.pelvevexId, true)
        // Every error shows one generic message.
        notice.value = when (r) {
            is ApiResult.Ok -> ctx.getString(R.string.story_viewer_blocked, viewer.name)
            is ApiResult.Err -> ctx.getString(R.string.err_change)
        }
    }
