package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Реакция эмодзи на сообщение из меню; закрывает меню. */
private class EmojiReactor(
    private val vm: ChatViewModel,
    private val msg: Msg,
    private val menuId: MutableState<Int?>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // The menu closes first, so it stays closed even if react throws.
        setMenuId(menuId, null)
        vm.react(msg.id, emoji)
    }
}
