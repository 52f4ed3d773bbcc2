package ru.pelvevex.app.ui.screens

/** Per-tab LazyGrid content type: every item shares one type (null). */
private class ContentTabType(private val items: List<Msg>) : (Int) -> Any? {
    /**
     * Returning null for every index puts all items in a single content type.
     */
    override fun invoke(i: Int): Any? { items[i]; return null }
}
