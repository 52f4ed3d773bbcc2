/*
 * Copy action for a message menu: it closes the menu, puts the message's copy text on the
 * clipboard, then sets a toast confirming the copy.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import ru.pelvevex.app.R

internal class CopyMessageText(
    private val clipboard: ClipboardManager,
    private val msg: Msg,
    private val context: Context,
    private val menuId: MutableState<Int?>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // The text comes from copyText, which ForwardMessage also uses.
        clipboard.setText(AnnotatedString(copyText(msg, context)))
        toast.value = context.getString(R.string.notice_copied)
    }
}
