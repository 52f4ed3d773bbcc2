package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.ForwardPickerScreen

internal class ForwardPickerRouteContent(private val nav: NavHostController) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // Both values are URI-encoded so a slash in either cannot split the route; popping
        // "forward" inclusively keeps the picker off the back stack.
        ForwardPickerScreen({ safeBack(nav) }, { vid, nm -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(nm)}") { popUpTo("forward") { inclusive = true } } }, composer, 0)
    }
}
