/*
 * Maps a list index to the content type of that list item.
 */
package ru.pelvevex.app.ui.screens

private class AddMembersContentTypeOf(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
