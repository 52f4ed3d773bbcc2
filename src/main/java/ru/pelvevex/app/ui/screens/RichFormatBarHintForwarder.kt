package ru.pelvevex.app.ui.screens

/** Пересылка подсказки из RichFormatBar дальше. */
private class RichFormatBarHintForwarder(
    private val hint: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Passes the hint string on to the given callback unchanged.
        hint(it)
    }
}
