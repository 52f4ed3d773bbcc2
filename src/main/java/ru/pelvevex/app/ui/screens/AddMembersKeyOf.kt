/*
 * Maps a list index to the key of that list item.
 */
package ru.pelvevex.app.ui.screens

private class AddMembersKeyOf(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? = key.invoke(items[i])
}
