package ru.pelvevex.app.ui.screens

/** Обработчик смены фокуса по умолчанию — ничего не делает. */
private object RichTextFieldBooleanNoop : (Boolean) -> Unit {
    /**
     * Default when the caller does not need focus changes.
     */
    override fun invoke(focused: Boolean) {}
}
