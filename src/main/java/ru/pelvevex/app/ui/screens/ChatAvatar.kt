/*
 * Draws a round avatar whose letter on the brand gradient is always composed, with the remote
 * picture stacked on top of it when a URL is given.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Round avatar of a user or chat: the picture at [avatarUrl] when there is one, else the first
 * letter of [name] on the brand gradient.
 */
@Composable
fun ChatAvatar(name: String, size: Dp, avatarUrl: String?, modifier: Modifier = Modifier) {
    val c = LocalPelvevexColors.current
    Box(
        modifier.size(size).clip(CircleShape).background(c.brandGradient),
        contentAlignment = Alignment.Center,
    ) {
        // The letter comes first, so it shows while the picture loads or if the load fails. A name
        // of " anna " gives "A" and a blank name gives "?". At 40dp the letter is 16sp.
        Text(
            name.trim().take(1).uppercase().ifEmpty { "?" },
            color = c.onBrand,
            fontWeight = FontWeight.SemiBold,
            fontSize = (size.value * 0.4f).sp,
        )
        // A blank URL counts as none, so no image request is made.
        if (!avatarUrl.isNullOrBlank()) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = name,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
