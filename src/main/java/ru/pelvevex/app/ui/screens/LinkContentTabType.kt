package ru.pelvevex.app.ui.screens

/** Links-tab content type: every row shares one type (null). */
private class LinkContentTabType(private val items: List<Msg>) : (Int) -> Any? {
    /**
     * Returning null for every index puts all rows in a single content type.
     */
    override fun invoke(i: Int): Any? { items[i]; return null }
}
