/*
 * Key or content-type function that returns null for every item.
 */
package ru.pelvevex.app.ui.screens

private object AddMembersNoKey : (Any?) -> Any? {
  override fun invoke(o: Any?): Any? = null
}
