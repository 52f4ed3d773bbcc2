/*
 * Another empty callback, identical in behaviour to NoOpCallback: invoking it has no effect.
 */
package ru.pelvevex.app.ui.screens

private object NoOpCallback2 : () -> Unit {
    override fun invoke() = Unit
}
