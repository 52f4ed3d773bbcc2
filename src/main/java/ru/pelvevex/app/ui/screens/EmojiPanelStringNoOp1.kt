/*
 * String callback that ignores its argument and does nothing.
 */
package ru.pelvevex.app.ui.screens

internal object EmojiPanelStringNoOp1 : (String) -> Unit {
    override fun invoke(it: String): Unit = Unit
}
