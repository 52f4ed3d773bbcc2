/*
 * Turns an item-key function into a lookup by list index.
 */
package ru.pelvevex.app.ui.screens

class PinnedListItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An i outside the list's range throws from the list access.
     */
    override fun invoke(i: Int) = key(items[i])
}
