/*
 * Accepts an Int and discards it, so invoking it has no effect.
 */
package ru.pelvevex.app.ui.screens

private object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
