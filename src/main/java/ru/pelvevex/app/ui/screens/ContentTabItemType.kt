package ru.pelvevex.app.ui.screens

/**
 * Every row gets the same null type; out-of-range i throws.
 */
class ContentTabItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The item is only looked up; there is no content type.
        items[i]
        return null
    }
}
