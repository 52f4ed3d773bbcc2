/*
 * Draws the action_write string as 14 sp text colored with MaterialTheme's onSurface, read at
 * composition time so it follows whatever theme wraps the caller.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R

internal val usersListScreenLambda1: @Composable () -> Unit = {
    Text(
        text =
            stringResource(
                R.string.action_write,
            ),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
    )
}
