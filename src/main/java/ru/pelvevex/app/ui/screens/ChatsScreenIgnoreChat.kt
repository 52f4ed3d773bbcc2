package ru.pelvevex.app.ui.screens

/**
 * Chat-open callback that discards both the id and the name it receives.
 */
private object ChatsScreenIgnoreChat : (Long, String) -> Unit {
    override fun invoke(id: Long, name: String) {}
}
