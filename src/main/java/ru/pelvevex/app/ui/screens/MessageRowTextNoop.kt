/*
 * Supplies a one-string callback that ignores its text argument entirely.
 */
package ru.pelvevex.app.ui.screens

private object MessageRowTextNoop : (String) -> Unit {
    override fun invoke(text: String) {}
}
