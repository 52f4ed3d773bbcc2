/*
 * Callback that does nothing when invoked, for slots that require a function.
 */
package ru.pelvevex.app.ui.screens

private object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
