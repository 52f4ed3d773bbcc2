/*
 * Callback that opens the fixed diamonds route with DiamondsOptions, so repeated taps add no
 * duplicate entry.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToDiamonds(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("diamonds", DiamondsOptions)
    }
}
