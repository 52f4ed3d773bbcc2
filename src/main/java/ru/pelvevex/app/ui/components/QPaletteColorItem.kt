/*
 * Builds the lazy-list item for one preset color, picked by index from QPALETTE_PRESETS and drawn
 * as a 28dp circle. A tap reports the color and moves it to the front of the saved recents, then
 * writes the new list into the shared state. A long press reports the color and requests
 * expansion, and it leaves recents unchanged.
 */
package ru.pelvevex.app.ui.components

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalFoundationApi::class)
private fun QPaletteColorItem(
    selected: Int?,
    onColor: (Int) -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    ctx: Context,
    recents: MutableState<List<Int>>
): @Composable LazyItemScope.(index: Int) -> Unit {
    return { index ->
        val c = QPALETTE_PRESETS[index]
        val base = Modifier.size(28.dp).clip(CircleShape).background(Color(c))
        // The selected swatch gets a 2.5dp opaque white ring, and the others get a 1dp ring at
        // half alpha. A null selection marks no swatch as selected.
        val ring = if (selected != null && c == selected) 2.5f else 1f
        val ringA = if (selected != null && c == selected) 1f else 0.5f
        val m = base.border(ring.dp, Color.White.copy(alpha = ringA), CircleShape)
            .combinedClickable(onLongClick = { onColor(c); onExpandedChange(true) },
                onClick = { onColor(c); recents.value = QPalettePrefs.add(ctx, c) })
        Box(m)
    }
}
