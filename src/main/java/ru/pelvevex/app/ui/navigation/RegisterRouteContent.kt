/*
 * Renders the registration route, handing RegisterScreen a SafeBack made from the controller.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.RegisterScreen

internal class RegisterRouteContent(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The scope and back-stack entry are ignored; only nav reaches the screen.
        RegisterScreen(SafeBack(nav))
    }
}
