/*
 * Stateless singleton no-argument callback whose invoke does nothing at all.
 */
package ru.pelvevex.app.ui.screens

private object NavNoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
