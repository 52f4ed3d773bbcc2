/*
 * A singleton function object whose invoke does nothing.
 */
package ru.pelvevex.app.ui.components

private object QPaletteNoOpAction1 : () -> Unit {
    override fun invoke() {}
}
