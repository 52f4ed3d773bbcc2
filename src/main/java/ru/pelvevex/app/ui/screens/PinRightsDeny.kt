/*
 * Callback that always passes false to onPick, the denying choice.
 */
package ru.pelvevex.app.ui.screens

internal class PinRightsDeny(
    private val onPick: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPick(false)
    }
}
