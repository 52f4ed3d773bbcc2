/*
 * Draws one emoji grid cell, chosen by index from the shared item list, with the current tone
 * applied. Because it reads toneState while composing, a tone change redraws the cell. A tap
 * records the pick through pickEmoji with the recent-tick state, and a long press stores the item
 * in toneForState through setToneFor.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Grid cell: a tap picks the emoji in the current tone, a long press opens the tone choice for toneable emoji.
internal class EmojiGridItemContent(
    private val items: List<EmojiItem>,
    private val toneState: MutableState<String>,
    private val toneForState: MutableState<EmojiItem?>,
    private val onPick: (String) -> Unit,
    private val ctx: Context,
    private val recentTickState: MutableState<Int>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // The grid supplies the index, and it must be within items. The item scope is not used.
        val item = items[i]
        // This string is computed on each composition, so the tap handler picks exactly the string
        // the cell shows.
        val s = applyTone(item, toneState.value)
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(10.dp))
                .combinedClickable(
                    onClick = { pickEmoji(onPick, ctx, recentTickState, s) },
                    onLongClick = { if (item.tone) setToneFor(toneForState, item) },
                ),
            contentAlignment = Alignment.Center,
        ) { Text(s, fontSize = 26.sp) }
    }
}
