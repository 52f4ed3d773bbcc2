/*
 * Opens the user page for a name; Uri.encode keeps spaces or slashes inside one path segment, e.g.
 * "a b" becomes userpage/a%20b.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

internal class NavigateToUserByName(
    private val nav: NavHostController,
) : (String) -> Unit {

    override fun invoke(name: String) {
        nav.navigate("userpage/${Uri.encode(name)}", UserByNameOptions)
    }
}
