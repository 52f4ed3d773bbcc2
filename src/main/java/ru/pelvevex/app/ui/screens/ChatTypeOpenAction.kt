/*
 * Click handler that reports the open chat type to onPick.
 */
package ru.pelvevex.app.ui.screens

internal class ChatTypeOpenAction(private val onPick: (String) -> Unit) : () -> Unit {
    override fun invoke() = onPick("open")
}
