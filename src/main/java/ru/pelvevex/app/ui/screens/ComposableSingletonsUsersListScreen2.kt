/*
 * Draws the ic_send_outline drawable at 20 dp tinted with the theme's primary color; with a null
 * contentDescription, accessibility services treat the icon as decorative, so any spoken label
 * must come from the surrounding content.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.R

internal val usersListScreenLambda2: @Composable () -> Unit = {
    Icon(
        painter =
            painterResource(
                R.drawable.ic_send_outline,
            ),
        contentDescription =
            null,
        modifier =
            Modifier
                .size(
                    20.dp,
                ),
        tint =
            MaterialTheme
                .colorScheme
                .primary,
    )
}
