package ru.pelvevex.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import ru.pelvevex.app.R

/** Copy-link context action: copy the URL and confirm with a toast. */
internal class CopyLinkAction(private val clip: ClipboardManager, private val m: Msg, private val ctx: Context) : () -> Unit {
    /**
     * The toast shows only after setText returns, and the copied text is m.link as it stands.
     */
    override fun invoke() { clip.setText(AnnotatedString(m.link)); Toast.makeText(ctx, ctx.getString(R.string.notice_link_copied), Toast.LENGTH_SHORT).show() }
}
