package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

// Shares a message's text or media and shows a notice when sharing fails
private class ShareMessageAction(
    private val msg: Msg,
    private val context: Context,
    private val toast: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Text messages share their text with markup stripped. Every other kind shares its single
        // media URL plus caption.
        val ok = if (msg.kind == MsgKind.TEXT) {
            shareText(context, stripMarkup(msg.text))
        } else shareMedia(context, listOf(msg.mediaUrl), msg.caption)
        // The notice appears only when sharing reports failure.
        if (!ok) setToast(toast, context.getString(R.string.notice_failed))
    }
}
