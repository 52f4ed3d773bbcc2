/*
 * Adapter that forwards each string it receives to the hint callback unchanged.
 */
package ru.pelvevex.app.ui.screens

// передаёт подсказку дальше
private class LinkUrlHandler(
    private val hint: (String) -> Unit,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        hint(it)
    }
}
