/*
 * Adapts safeBack(nav) to a no-argument callback for screens that take () -> Unit.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class SafeBack(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        safeBack(nav)
    }
}
