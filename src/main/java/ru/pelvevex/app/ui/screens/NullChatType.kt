/*
 * Content-type function that returns null for every item.
 */
package ru.pelvevex.app.ui.screens

object NullChatType: Function1<Any, Void?> {
  override operator fun invoke(it: Any): Void? = null
}
