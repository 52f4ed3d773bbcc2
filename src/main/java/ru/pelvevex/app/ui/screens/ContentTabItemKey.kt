package ru.pelvevex.app.ui.screens

/** Per-tab LazyGrid item key (delegates to the tab's key selector with the current item). */
private class ContentTabItemKey(private val key: (Int, Msg) -> Any, private val items: List<Msg>) : (Int) -> Any {
    /**
     * i must be a valid index into items, or items[i] throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
