/*
 * Renders the forward picker route, sending back presses to safeBack(nav) and turning a chosen id
 * and name into a chat route.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.ForwardScreen

internal class ForwardPickerRouteContent(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Uri.encode escapes "/", so a name "A/B" becomes "A%2FB" and stays one route segment;
        // popping "forward" inclusively drops the picker from the back stack.
        ForwardScreen({ safeBack(nav) }, { vid, nm -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(nm)}") { popUpTo("forward") { inclusive = true } } })
    }
}
