/*
 * Turns a per-item key function into a lookup by index.
 */
package ru.pelvevex.app.ui.screens

class ChatsScreenItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
