/*
 * Exposes the tab controller's popBackStack as a no-argument callback for going back.
 */
package ru.pelvevex.app.ui.screens

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val tabNav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        tabNav.popBackStack()
    }
}
