/*
 * Opens whatever route string it is given, unencoded and with default options, so each call pushes
 * another entry.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToRoute1(
    private val nav: NavHostController,
) : (String) -> Unit {

    override fun invoke(route: String) {
        nav.navigate(route)
    }
}
