/*
 * Returns null as the content type of any item passed in.
 */
package ru.pelvevex.app.ui.screens

object NoVisibleContentType : (Any) -> Any? {
    override fun invoke(_item: Any): Any? = null
}
