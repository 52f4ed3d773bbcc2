/*
 * Navigation options for settings: launchSingleTop reuses the top entry instead of stacking a
 * duplicate.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object SettingsOptions : (NavOptionsBuilder) -> Unit {

    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
