/*
 * Function object that simply calls onEnd each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

private class DragDividerEndCallback(
    private val onEnd: () -> Unit,
) : () -> Unit {
    override fun invoke() = onEnd()
}
