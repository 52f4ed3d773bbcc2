/*
 * Key function that returns null for every item, whatever is passed in.
 */
package ru.pelvevex.app.ui.screens

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
