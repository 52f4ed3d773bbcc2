package ru.pelvevex.app.ui.screens

import android.content.Context

/** Текст сообщения (или копия для пустого) для шаринга с зачисткой от разметки. */
internal class MsgShareText(
    private val context: Context,
) : (Msg) -> CharSequence {
    /**
     * Text that is blank or whitespace-only falls back to copyText; markup is stripped either way.
     */
    override fun invoke(msg: Msg): CharSequence =
        stripMarkup(msg.text.ifBlank { copyText(msg, context) })
}
