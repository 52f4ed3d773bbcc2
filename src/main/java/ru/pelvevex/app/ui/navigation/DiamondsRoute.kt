/*
 * Renders the diamonds screen as a navigation destination. Its back action calls safeBack with the
 * controller that this route holds.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.DiamondsScreen

internal class DiamondsRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        DiamondsScreen({ safeBack(nav) })
    }
}
