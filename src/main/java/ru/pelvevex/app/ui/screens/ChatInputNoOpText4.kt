/*
 * Text callback that ignores the string it receives and returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object ChatInputNoOpText4 : (String) -> Unit {
  override fun invoke(it: String) = Unit
}
