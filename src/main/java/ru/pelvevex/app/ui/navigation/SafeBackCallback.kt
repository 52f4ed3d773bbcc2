/*
 * Wraps safeBack(nav) in a plain () -> Unit for callers that need a function object.
 */
package ru.pelvevex.app.ui.navigation

import androidx.navigation.NavHostController

internal class SafeBackCallback(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        safeBack(this.nav)
    }
}
