package ru.pelvevex.app.ui.screens

import android.content.Context

/**
 * A link that is blank (empty or whitespace only) falls back to copyText.
 */
internal class MessageLinkText(private val ctx: Context) : (Msg) -> CharSequence { override fun invoke(it: Msg): CharSequence = it.link.ifBlank { copyText(it, ctx) } }
