/*
 * Text callback that ignores the string it receives and returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object ChatScreenNoOpText : (String) -> Unit {
  override fun invoke(it: String) = Unit
}
