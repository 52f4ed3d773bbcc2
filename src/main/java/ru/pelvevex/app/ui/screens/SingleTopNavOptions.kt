/*
 * Sets navigation options to launch single-top, so the top destination is not stacked twice.
 */
package ru.pelvevex.app.ui.screens

private object SingleTopNavOptions : (androidx.navigation.NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: androidx.navigation.NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
