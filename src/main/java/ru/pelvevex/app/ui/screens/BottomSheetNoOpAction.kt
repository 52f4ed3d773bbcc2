/*
 * Shared singleton callback that does nothing when invoked, for slots needing a handler.
 */
package ru.pelvevex.app.ui.screens

private object BottomSheetNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
