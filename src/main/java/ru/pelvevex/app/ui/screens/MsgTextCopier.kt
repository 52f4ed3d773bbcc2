/*
 * Returns copyText for a message as is, without the markup stripping that MsgShareText applies.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

/** Текст сообщения для копирования. */
private class MsgTextCopier(
    private val context: Context,
) : (Msg) -> CharSequence {
    override fun invoke(msg: Msg): CharSequence = copyText(msg, context)
}
