/*
 * Click callback whose invocation does nothing and simply returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object ChatInputNoOpClick2 : () -> Unit {
  override fun invoke() = Unit
}
