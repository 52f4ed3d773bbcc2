/*
 * Navigates the tab controller to a route as a tab switch.
 */
package ru.pelvevex.app.ui.screens

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

internal class NavigateToTabAction(
    private val tabNav: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        tabNav.navigate(route) {
            // Popping to the start destination with saveState keeps the stack shallow and stores
            // the state that restoreState brings back later.
            popUpTo(tabNav.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
