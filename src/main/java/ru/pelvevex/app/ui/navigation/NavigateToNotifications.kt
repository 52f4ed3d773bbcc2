/*
 * Callback that opens the fixed notifications route with NotificationsOptions, so repeated taps
 * add no second copy on top.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToNotifications(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("notifications", NotificationsOptions)
    }
}
