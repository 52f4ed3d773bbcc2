/*
 * Toggle callback that ignores the Boolean it receives and returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object ChatInputNoOpToggle9 : (Boolean) -> Unit {
  override fun invoke(it: Boolean) = Unit
}
