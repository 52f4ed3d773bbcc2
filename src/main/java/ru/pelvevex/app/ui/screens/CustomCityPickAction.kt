package ru.pelvevex.app.ui.screens

/**
 * Click handler for the "add my city" header row; forwards the typed query.
 */
internal class CustomCityPickAction(
    private val onPickCustom: (String) -> Unit,
    private val q: String,
) : () -> Unit {
    /**
     * Passes the query as it was when this handler was built.
     */
    override fun invoke() = onPickCustom(q)
}
