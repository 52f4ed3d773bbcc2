/*
 * Same pass-through as DragDividerEndCallback: invoking it only runs the wrapped onEnd.
 */
package ru.pelvevex.app.ui.screens

private class DragDividerEndCallback2(
    private val onEnd: () -> Unit,
) : () -> Unit {
    override fun invoke() = onEnd()
}
