/*
 * A stateless callback that ignores each call and returns Unit.
 */
package ru.pelvevex.app.ui.components

private object QPaletteNoOpAction2 : () -> Unit {
    override fun invoke() {}
}
