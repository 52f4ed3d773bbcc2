/*
 * Callback that opens the fixed newmsg route with NewMessageOptions, so repeated taps add no
 * duplicate entry.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToNewMessage(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("newmsg", NewMessageOptions)
    }
}
