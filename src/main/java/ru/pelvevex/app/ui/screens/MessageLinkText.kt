/*
 * Yields the message's link, or the result of copyText when the link is empty or whitespace.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

private class MessageLinkText(
    private val context: Context,
) : (Msg) -> CharSequence {
    override fun invoke(msg: Msg): CharSequence =
        msg.link.ifBlank { copyText(msg, context) }
}
