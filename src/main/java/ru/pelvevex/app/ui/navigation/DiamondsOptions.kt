/*
 * Navigation options for diamonds: launchSingleTop reuses the top entry instead of stacking a
 * duplicate.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object DiamondsOptions : (NavOptionsBuilder) -> Unit {

    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
