/*
 * Callback that flips underline on the rich field state, then passes the full underline string to
 * onHint.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import ru.pelvevex.app.R

// подчёркнутый переключатель
internal class UnderlineToggleAction(
    private val state: RichFieldState,
    private val onHint: (String) -> Unit,
    private val ctx: Context,
) : (() -> Unit) {
    override fun invoke() {
        state.toggle(RichStyle.UNDERLINE)
        // The hint runs after the toggle and is looked up on every call through the context given
        // at construction.
        onHint(ctx.getString(R.string.qs_underline))
    }
}
