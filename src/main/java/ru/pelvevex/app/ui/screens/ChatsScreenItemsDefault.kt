package ru.pelvevex.app.ui.screens

/** contentType по умолчанию для items: всегда null. */
object ChatsScreenItemsDefault : (Any?) -> Nothing? {
    /**
     * Nothing? allows only null, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
