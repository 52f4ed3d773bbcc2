/*
 * Forwards the given vid unchanged to the user-page callback on each invocation.
 */
package ru.pelvevex.app.ui.screens

class OpenUserPage(
    private val onOpenUserPage: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(vid: String) {
        onOpenUserPage(vid)
    }
}
