/*
 * Renders the pack's buy banner as a lazy-list item, since the receiver is LazyItemScope. It shows
 * a lock icon, the price formatted into a string resource and a V-Coin image, coloured from the
 * theme. Tapping it stores the pack in confirmBuy, the same state StickerRowItem sets when a
 * locked sticker is tapped.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.StickerPack
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Баннер покупки — брендовая плашка с ценой V-Coin. */
@Composable
internal fun LazyItemScope.StickerPriceBanner(pack: StickerPack, confirmBuy: MutableState<StickerPack?>) {
    // brandGradient fills the banner and onBrand colours the icon and text. The first padding
    // comes before clip, so it is a margin outside the rounded gradient; the last padding comes
    // after clickable, so it is inside the touch area.
    val c = LocalPelvevexColors.current
    // Whole banner is clickable and opens the purchase confirmation.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(c.brandGradient)
            .clickable { confirmBuy.value = pack }
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the lock as decorative, so the price text carries
            // the meaning.
            Icon(painterResource(R.drawable.ic_lock), null, modifier = Modifier.size(15.dp), tint = c.onBrand)
            Spacer(Modifier.width(7.dp))
            // pack.price is the format argument of stickers_buy_price.
            Text(
                stringResource(R.string.stickers_buy_price, pack.price),
                color = c.onBrand, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(4.dp))
            // The coin image gets a content description so the currency is announced.
            Image(
                painterResource(R.drawable.vcoin_diamond),
                stringResource(R.string.vcoin_one),
                Modifier.size(15.dp),
            )
        }
    }
}
