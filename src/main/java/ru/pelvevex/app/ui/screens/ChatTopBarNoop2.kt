/*
 * Provides a singleton no-argument callback whose invoke does nothing at all.
 */
package ru.pelvevex.app.ui.screens

private object ChatTopBarNoop2 : () -> Unit { override fun invoke() {} }
