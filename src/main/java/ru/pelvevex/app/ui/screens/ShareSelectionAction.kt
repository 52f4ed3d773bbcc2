/*
 * Shares the selection as media files if there are any, else as text, and shows a toast if sharing
 * fails.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

/** Шаринг выделения: файлы или текст. */
internal class ShareSelectionAction(
    private val media: List<String>,
    private val context: Context,
    private val sel: List<Msg>,
    private val toast: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Texts, one per line through MsgShareText, are sent only when media is empty.
        val shared = if (media.isNotEmpty()) shareMedia(context, media)
        else shareText(context, sel.joinToString("\n", transform = MsgShareText(context)))
        if (!shared) setToast(toast, context.getString(R.string.notice_failed))
    }
}
