/*
 * Holds one shared composable lambda that draws the lock drawable as an icon; its null content
 * description marks it as decorative for accessibility.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import ru.pelvevex.app.R

object AuthUiComposableSingletons {
    val lambda_1: @Composable () -> Unit =
        {
            Icon(
                painter = painterResource(R.drawable.ic_lock),
                contentDescription = null,
            )
        }
}
