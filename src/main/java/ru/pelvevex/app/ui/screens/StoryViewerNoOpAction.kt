package ru.pelvevex.app.ui.screens

// Заглушка обработчика в просмотрщике.
internal object StoryViewerNoOpAction : (String, String) -> Unit {
    /**
     * Takes both strings and ignores them, for callers that require a handler.
     */
    override fun invoke(p1: String, p2: String) {
        // пусто
    }
}
