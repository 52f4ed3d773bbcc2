/*
 * A no-op callback for places that require an action but need none.
 */
package ru.pelvevex.app.ui.screens

private object ChatProfileEmptyAction : () -> Unit {
    override fun invoke() {}
}
