/*
 * Navigation options for the user page by name: launchSingleTop avoids stacking the same entry
 * twice.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object UserByNameOptions : (NavOptionsBuilder) -> Unit {

    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
