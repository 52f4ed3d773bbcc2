package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.StoreScreen

internal class ViStoreRouteContent(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back is routed through safeBack(nav); scope and entry are not passed on.
        StoreScreen({ safeBack(nav) })
    }
}
