/*
 * Configures a navigation argument by setting its type to NavType.StringType.
 */
package ru.pelvevex.app.ui.screens

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object StringTypeNavArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.StringType
    }
}
