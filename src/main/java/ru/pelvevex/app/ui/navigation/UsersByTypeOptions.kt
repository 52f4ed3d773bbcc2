package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object UsersByTypeOptions : (NavOptionsBuilder) -> Unit {

    /**
     * Single top: reopening the same list on top reuses that entry.
     */
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
