package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

/**
 * Share the image backing this message via [shareImage]; drops a failure
 * notice into [toast] when nothing could be shared.
 */
private suspend fun shareMessageImage(
    context: Context,
    msg: Msg,
    toast: MutableState<String?>,
) {
    // A false result means nothing was shared. Success leaves the toast untouched.
    val shared = shareImage(context, msg.mediaUrl)
    if (!shared) toast.value = context.getString(R.string.notice_failed)
}
