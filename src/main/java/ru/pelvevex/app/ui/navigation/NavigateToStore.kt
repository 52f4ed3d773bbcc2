/*
 * Callback that opens the fixed store route with StoreOptions, so repeated taps add no duplicate
 * entry.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToStore(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("store", StoreOptions)
    }
}
