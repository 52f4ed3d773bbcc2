/*
 * Maps the back stack entry to ProfileHomeScreen and turns its callbacks into navigation to the
 * chat, userpage and users routes. Each navigate sets launchSingleTop, so a repeated tap does not
 * stack a second copy of the current top destination.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.ProfileHomeScreen

// Profile home destination, shown for the entry's "name" argument.
internal class ProfileRoute(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val arguments = entry.arguments
        // A null arguments bundle and a missing "name" both fall through to an empty string below.
        val pName = arguments?.getString("name")
        // Arguments are positional. Uri.encode keeps a slash or question mark in vid or n from
        // breaking the route string, while type goes into the users path unencoded.
        ProfileHomeScreen(
            pName ?: "",
            false,
            { safeBack(nav) },
            { vid, n ->
                nav.navigate("chat/" + Uri.encode(vid) + "/" + Uri.encode(n)) { launchSingleTop = true }
            },
            { n ->
                nav.navigate("userpage/" + Uri.encode(n)) { launchSingleTop = true }
            },
            {},
            {},
            { type, vid ->
                nav.navigate("users/" + type + "?vid=" + Uri.encode(vid)) { launchSingleTop = true }
            },
            {},
            {}
        )
    }
}
