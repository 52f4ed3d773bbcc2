/*
 * Shares a message's text with markup stripped, or otherwise its media and caption, and sets a
 * failure toast if sharing fails.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R

private suspend fun shareMessage(m: Msg, context: Context, toast: MutableState<String?>) {
    val ok = if (m.kind == MsgKind.TEXT) shareText(context, stripMarkup(m.text))
             else shareMedia(context, listOf(m.mediaUrl), m.caption)
    if (!ok) toast.value = context.getString(R.string.notice_failed)
}
