/*
 * Navigation options for newmsg: launchSingleTop reuses the top entry instead of stacking another
 * one.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object NewMessageOptions : (NavOptionsBuilder) -> Unit {

    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
