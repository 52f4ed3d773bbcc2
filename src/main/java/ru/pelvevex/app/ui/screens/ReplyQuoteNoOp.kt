package ru.pelvevex.app.ui.screens

// Пустое действие для ReplyQuote.
internal object ReplyQuoteNoOp : () -> Unit {
    /**
     * A single shared object; every call does nothing.
     */
    override fun invoke() { }
}
