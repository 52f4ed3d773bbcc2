package ru.pelvevex.app.ui.screens

// Default content type for list items: every item shares the same (null) type.
private object DefaultContentType : (Any?) -> Any? {

    /**
     * The item is ignored entirely, so no item can get its own type.
     */
    override fun invoke(item: Any?): Any? = null
}
