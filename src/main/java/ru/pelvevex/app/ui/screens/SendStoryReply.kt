/*
 * Sends a text reply to a story and shows the outcome as a notice.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

// Ответ на сторис; результат показывается в уведомлении.
internal suspend fun sendStoryReply(
    repo: AuthRepository,
    storyId: Long,
    replyText: String,
    ctx: Context,
    notice: MutableState<String?>,
) {
    // On failure the notice shows the error's own message instead of a localized string.
    notice.value =
        when (val r = repo.replyToStory(storyId, replyText)) {
            is ApiResult.Ok -> ctx.getString(R.string.msg_sent)
            is ApiResult.Err -> r.message
        }
}
