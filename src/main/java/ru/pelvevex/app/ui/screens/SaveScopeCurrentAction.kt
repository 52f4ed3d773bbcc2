package ru.pelvevex.app.ui.screens

// Вызывает [onCurrent] из SaveScopeDialog.
internal class SaveScopeCurrentAction(private val onCurrent: () -> Unit) : () -> Unit {
    /**
     * Forwards each call to onCurrent and keeps no state of its own.
     */
    override fun invoke() { onCurrent() }
}
