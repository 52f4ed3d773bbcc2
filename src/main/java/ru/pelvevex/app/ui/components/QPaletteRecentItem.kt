/*
 * Builds the lazy-list item for one recent color, taken by index from recents and drawn as a 22dp
 * circle with a white border at half alpha. A tap only passes that color to onRecent. Unlike the
 * preset items, it leaves the stored recents unchanged.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private fun QPaletteRecentItem(
    recents: List<Int>,
    onRecent: (Int) -> Unit
): @Composable LazyItemScope.(index: Int) -> Unit {
    return { index ->
        val c = recents[index]
        val m = Modifier.size(22.dp).clip(CircleShape).background(Color(c))
            .border(1.dp, Color.White.copy(alpha = 0.5f), CircleShape)
            .clickable { onRecent(c) }
        Box(m)
    }
}
