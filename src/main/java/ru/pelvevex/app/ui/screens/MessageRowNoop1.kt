/*
 * Provides a no-argument callback that performs no action when called.
 */
package ru.pelvevex.app.ui.screens

private object MessageRowNoop1 : () -> Unit {
    override operator fun invoke() {}
}
