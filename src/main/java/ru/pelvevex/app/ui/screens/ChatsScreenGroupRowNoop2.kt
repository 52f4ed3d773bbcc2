/*
 * A singleton action whose invoke does nothing and returns Unit.
 */
package ru.pelvevex.app.ui.screens

internal object ChatsScreenGroupRowNoop2 : () -> Unit {
    override fun invoke() = Unit
}
