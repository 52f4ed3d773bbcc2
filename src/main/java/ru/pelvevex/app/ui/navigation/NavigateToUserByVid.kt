/*
 * Opens the user page for a vid, using the same userpage route as by name; Uri.encode keeps the
 * vid one path segment.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

internal class NavigateToUserByVid(
    private val nav: NavHostController,
) : (String) -> Unit {

    override fun invoke(vid: String) {
        nav.navigate("userpage/${Uri.encode(vid)}", UserByVidOptions)
    }
}
