/*
 * Adapts a RichFieldState into a callback that backspaces one grapheme per call.
 */
package ru.pelvevex.app.ui.screens

internal class DeleteGraphemeCallback(private val input: RichFieldState) : () -> Unit {
  override fun invoke() {
    input.backspaceGrapheme()
  }
}
