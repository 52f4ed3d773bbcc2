/*
 * Turns a per-item content type function into a lookup by index.
 */
package ru.pelvevex.app.ui.screens

class ChatsScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
