/*
 * Callback that opens the fixed settings route with SettingsOptions, so repeated taps add no
 * duplicate entry.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToSettings(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("settings", SettingsOptions)
    }
}
