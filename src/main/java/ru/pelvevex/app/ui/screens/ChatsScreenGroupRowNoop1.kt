/*
 * A singleton action whose invoke does nothing and returns Unit.
 */
package ru.pelvevex.app.ui.screens

internal object ChatsScreenGroupRowNoop1 : () -> Unit {
    override fun invoke() = Unit
}
