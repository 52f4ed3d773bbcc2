package ru.pelvevex.app.ui.screens

// Вход в режим выбора с этим сообщением отмеченным, если режим ещё не включён и снимать закреп можно.
internal class PinnedListSelectAction(
    private val selectMode: Boolean,
    private val mayUnpin: Boolean,
    private val onSelectMode: (Boolean) -> Unit,
    private val selected: MutableList<Int>,
    private val m: Msg
) : () -> Unit {
    override fun invoke() {
        // Select mode is switched on before the id is added. Nothing happens if either flag fails.
        if (!selectMode && mayUnpin) { onSelectMode(true); selected.add(m.id) }
    }
}
