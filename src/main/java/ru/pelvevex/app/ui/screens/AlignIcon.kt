/*
 * Draws a drawable resource as an 18 dp icon tinted white, passing the given description on for
 * accessibility.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
private fun AlignIcon(iconRes: Int, contentDescription: String) {
    // The white tint replaces the drawable's own colours, so every glyph drawn here looks the
    // same.
    Icon(
        painter = painterResource(iconRes),
        contentDescription = contentDescription,
        modifier = Modifier.size(18.dp),
        tint = Color.White,
    )
}
