/*
 * Routes a tap to onToggleSelect when selectMode, fixed at construction, is true, and otherwise to
 * onOpen.
 */
package ru.pelvevex.app.ui.screens

internal class ContentTabSelectOrOpen(
    private val selectMode: Boolean,
    private val onToggleSelect: (Msg) -> Unit,
    private val msg: Msg,
    private val onOpen: (Msg) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (selectMode) onToggleSelect(msg) else onOpen(msg)
    }
}
