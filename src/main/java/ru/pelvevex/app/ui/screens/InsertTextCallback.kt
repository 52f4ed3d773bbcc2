/*
 * Adapts a RichFieldState into a callback that inserts each received string.
 */
package ru.pelvevex.app.ui.screens

internal class InsertTextCallback(private val input: RichFieldState) : (String) -> Unit {
  override fun invoke(it: String) {
    input.insert(it)
  }
}
