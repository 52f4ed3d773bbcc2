/*
 * Opens a user list: type goes into the path as given, the vid is encoded into the query, e.g.
 * users/followers?vid=42.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

internal class NavigateToUsersByType(
    private val nav: NavHostController,
) : (String, String) -> Unit {

    override fun invoke(type: String, vid: String) {
        nav.navigate("users/$type?vid=${Uri.encode(vid)}", UsersByTypeOptions)
    }
}
