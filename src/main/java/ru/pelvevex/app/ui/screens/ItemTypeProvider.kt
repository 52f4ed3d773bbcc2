package ru.pelvevex.app.ui.screens

/** Тип содержимого строки чата не задаётся. */
private class ItemTypeProvider(
    private val items: List<ChatRow>,
) : (Int) -> Any? {
    /**
     * The lookup result is discarded, but an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? { items[index]
        return null
    }
}
