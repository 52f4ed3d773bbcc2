/*
 * Renders one row of a sticker pack list inside a lazy list: the pack avatar, its name and sticker
 * count, a status control, a chevron, and an inset divider below. The row keeps no expansion state
 * of its own. The caller owns the expanded list of pack ids, and tapping the row toggles this
 * pack's id there. The status control's callback stores the pack in confirmBuy for the caller to
 * handle. The row's highlight follows the current value of the shared blink animation.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.StickerPack
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

@Composable
internal fun LazyItemScope.StickerPackItem(
    pack: StickerPack,
    expanded: SnapshotStateList<String>,
    unlocked: Boolean,
    focusPackId: String?,
    blink: Animatable<Float, AnimationVector1D>,
    confirmBuy: MutableState<StickerPack?>,
) {
    // Membership in the caller's list decides whether the row is open, so any other reader of that
    // list sees the same state.
    val open = pack.id in expanded
    val colors = LocalPelvevexColors.current
    // When focusPackId is null, no row is focused. At a blink value of 0.5, the overlay alpha is
    // 0.15.
    val focused = pack.id == focusPackId
    // The focused pack pulses with the blink animation
    val bg = if (focused) colors.cyan.copy(alpha = 0.30f * blink.value) else Color.Transparent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .clickable {
                // Removing when open and adding only when closed means this path never puts the
                // same id in the list twice.
                if (open) expanded.remove(pack.id) else expanded.add(pack.id)
            }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RemoteImage(
            model = pack.avatarUrl,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp)),
            targetPx = 120,
            contentScale = ContentScale.Fit,
            showLoader = false,
            background = Color.Transparent,
        )
        Spacer(Modifier.width(12.dp))
        // With weight 1f, the text column takes whatever width is left, so the status control and
        // chevron stay at the row's end.
        Column(Modifier.weight(1f)) {
            Text(pack.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(stringResource(R.string.stickers_count, pack.count), color = colors.textMuted, fontSize = 11.sp)
        }
        // The status control gets the unlocked flag, and its action puts this pack into
        // confirmBuy.
        PackStatus(pack, unlocked) { confirmBuy.value = pack }
        Spacer(Modifier.width(8.dp))
        // When open, the chevron turns 90 degrees and its description switches to the collapse
        // string.
        Icon(
            painter = painterResource(R.drawable.ic_chevron),
            contentDescription = stringResource(if (open) R.string.action_collapse else R.string.action_expand),
            modifier = Modifier
                .size(20.dp)
                .rotate(if (open) 90f else 0f),
            tint = colors.textSecondary,
        )
    }
    // The 64dp start inset equals 12dp padding plus the 40dp avatar plus the 12dp spacer, so the
    // divider lines up with the text column.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 64.dp)
            .height(1.dp)
            .background(colors.border.copy(alpha = 0.3f)),
    )
}
