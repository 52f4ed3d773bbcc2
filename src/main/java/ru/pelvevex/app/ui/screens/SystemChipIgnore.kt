package ru.pelvevex.app.ui.screens

// Пустой обработчик строки для SystemChip.
internal object SystemChipIgnore : (String) -> Unit {
    /**
     * The string is discarded; nothing happens for any value, empty included.
     */
    override fun invoke(it: String) { }
}
