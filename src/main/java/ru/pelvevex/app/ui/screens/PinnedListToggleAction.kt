package ru.pelvevex.app.ui.screens

// Переключает отметку сообщения; при пустом выборе выходит из режима выбора.
internal class PinnedListToggleAction(
    private val checked: Boolean,
    private val selected: MutableList<Int>,
    private val m: Msg,
    private val onSelectMode: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Removes the id by value, not by index, and only its first occurrence.
        if (checked) selected.remove(m.id) else selected.add(m.id)
        // Unchecking the last id leaves select mode.
        if (selected.isEmpty()) onSelectMode(false)
    }
}
