package ru.pelvevex.app.ui.screens

// contentType по умолчанию для items: у всех строк null.
object PinnedListItemsContentType : (Any?) -> Nothing? {
    /**
     * Every row reports a null content type, so all rows share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
