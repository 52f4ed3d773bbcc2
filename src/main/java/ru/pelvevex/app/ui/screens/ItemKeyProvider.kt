package ru.pelvevex.app.ui.screens

/** Стабильный ключ строки по индексу и элементу. */
private class ItemKeyProvider(
    private val key: (index: Int, item: ChatRow) -> Any,
    private val items: List<ChatRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The key gets both the index and the row; an out-of-range index throws.
        return key(index, items[index])
    }
}
