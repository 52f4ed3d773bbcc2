/*
 * A singleton that does nothing when invoked, usable wherever a () -> Unit is required.
 */
package ru.pelvevex.app.ui.screens

internal object GroupProfileNoOpAction8 : () -> Unit {
    override fun invoke() {}
}
