/*
 * Lays out one row of a pack's stickers as a lazy-list item. Each cell has weight 1 and aspect
 * ratio 1, so the cells are square and split the width equally with the filler boxes. The unlocked
 * flag decides both what a tap does and whether images are dimmed. When locked, a tap stores the
 * pack in confirmBuy, which StickerPriceBanner also sets.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope
import ru.pelvevex.app.data.stickers.StickerItem
import ru.pelvevex.app.data.stickers.StickerPack

/** Четыре стикера в ряд; каждый ячейка фикс. ширины (weight), недостающие заполняем прозрачными Box'ами,
 *  чтобы ячейки не растягивались под заполненность ряда. Тап по закрытому стикеру открывает подтверждение покупки. */
@Composable
internal fun LazyItemScope.StickerRowItem(
    rowItems: List<StickerItem>,
    unlocked: Boolean,
    onSticker: (StickerItem) -> Unit,
    pack: StickerPack,
    confirmBuy: MutableState<StickerPack?>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        for (it in rowItems) {
            // Padding comes before clip and clickable, so the 4dp gap sits outside the rounded
            // corners and the touch area. The lambda captures this cell's own item.
            Box(
                Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .padding(4.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { if (unlocked) onSticker(it) else confirmBuy.value = pack }
                    .semantics { contentDescription = it.name },
                contentAlignment = Alignment.Center,
            ) {
                // Locked stickers draw at 35% opacity. When unlocked, then(Modifier) adds nothing.
                RemoteImage(
                    model = it.fullUrl, targetPx = 200, contentScale = ContentScale.Fit,
                    background = Color.Transparent,
                    modifier = Modifier.fillMaxSize().then(if (unlocked) Modifier else Modifier.alpha(0.35f)),
                )
            }
        }
        // With three items this adds one empty box, so each cell still takes a quarter of the
        // width. An empty list gets four boxes. With more than four items the count is negative,
        // so repeat runs zero times and the cells narrow.
        repeat(4 - rowItems.size) { Box(Modifier.weight(1f).aspectRatio(1f)) }
    }
}
