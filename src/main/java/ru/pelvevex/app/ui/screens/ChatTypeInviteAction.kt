/*
 * Click handler that reports the invite chat type to onPick.
 */
package ru.pelvevex.app.ui.screens

internal class ChatTypeInviteAction(private val onPick: (String) -> Unit) : () -> Unit {
    override fun invoke() = onPick("invite")
}
