package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.ViStoreScreen

internal class ViStoreRouteContent(private val nav: NavHostController) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // Back is routed through safeBack(nav); scope, entry and the incoming changed flags are
        // not passed on.
        ViStoreScreen({ safeBack(nav) }, composer, 0)
    }
}
