package ru.pelvevex.app.ui.screens

class ContentTabItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Passes both index and item to key; i must be within items.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
