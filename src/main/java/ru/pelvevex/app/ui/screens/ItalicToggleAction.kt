/*
 * Callback that flips italics on the rich field state, then passes the full italic string to
 * onHint.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import ru.pelvevex.app.R

internal class ItalicToggleAction(
    private val state: RichFieldState,
    private val onHint: (String) -> Unit,
    private val ctx: Context,
) : (() -> Unit) {
    override fun invoke() {
        state.toggle(RichStyle.ITALIC)
        // The hint text is looked up on every call through the context given at construction.
        onHint(ctx.getString(R.string.qs_italic))
    }
}
