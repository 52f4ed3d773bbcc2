package ru.pelvevex.app.ui.screens

/** Links-tab LazyList item key (delegates to the tab key selector with the current item). */
private class LinkContentTabItemKey(private val key: (Int, Msg) -> Any, private val items: List<Msg>) : (Int) -> Any {
    /**
     * i must be a valid index into items, or items[i] throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
