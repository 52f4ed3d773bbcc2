/*
 * Callback that always passes true to onPick, the allowing choice.
 */
package ru.pelvevex.app.ui.screens

internal class PinRightsAllow(
    private val onPick: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPick(true)
    }
}
