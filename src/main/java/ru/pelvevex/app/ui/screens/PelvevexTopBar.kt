/*
 * Builds the slim top bar row: the app title sits at the start, and a weighted spacer pushes the
 * balance chip, store chip, notifications icon and settings icon to the end. Each control only
 * invokes the callback it is given, so the caller decides what happens on tap. The balance and the
 * unread count are collected from the shared `VCoins.balance` and `NotificationsBadge.unread`
 * state holders, so the bar recomposes whenever either value changes.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.VCoins
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Тонкая шапка: «PelveVex» + алмазы → ViStore → сердечки → шестерёнка.
 * Без подложки, хэйрлайн-бордер 1dp.
 */
@Composable
fun PelvevexTopBar(
    onOpenDiamonds: () -> Unit,
    onOpenStore: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val colors = LocalPelvevexColors.current
    // One shape serves both `clip` and `border`, so the outline and the clipped ripple area match.
    val chipShape = RoundedCornerShape(10.dp)
    // `statusBarsPadding` adds the status bar inset first, so the extra 8dp top padding is
    // measured below the status bar.
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 14.dp, end = 12.dp, top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("PelveVex", color = MaterialTheme.colorScheme.onBackground, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
        // Weight 1f takes all leftover width, so the title hugs the start and everything after it
        // is pushed to the end.
        Spacer(Modifier.weight(1f))

        // Карточка баланса: бриллиант vCoin + число (без «vC»)
        Row(
            Modifier
                .height(32.dp)
                .clip(chipShape)
                .border(1.dp, colors.border, chipShape)
                .clickable(onClick = onOpenDiamonds)
                .padding(horizontal = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `clip` comes before `clickable` in this chip, so the ripple stays rounded. `padding`
            // comes after `clickable`, so the full 32dp chip, padding included, responds to taps.
            Image(painterResource(R.drawable.vcoin_diamond), null, Modifier.size(17.dp))
            Spacer(Modifier.width(5.dp))
            // Reading `.value` during composition subscribes the chip to balance changes. The
            // number is shown raw, so 1500 appears as "1500".
            Text(
                VCoins.balance.collectAsState().value.toString(),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The 7dp gaps between the chips and icons are the same on both sides of the store chip.
        Spacer(Modifier.width(7.dp))

        // «ViStore» — тот же контурный стиль, что у чипа баланса
        Row(
            Modifier
                .height(32.dp)
                .clip(chipShape)
                .border(1.dp, colors.border, chipShape)
                .clickable(onClick = onOpenStore)
                .padding(horizontal = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The store icon and its label both use `textSecondary`, while the balance uses
            // `onBackground`.
            Icon(painterResource(R.drawable.ic_store), null, Modifier.size(16.dp), colors.textSecondary)
            Spacer(Modifier.width(5.dp))
            Text("ViStore", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.width(7.dp))

        // The 32dp box matches the chip height. Only the 21dp icon is clickable, not the whole
        // box.
        Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            Icon(
                painterResource(R.drawable.ic_heart_outline), stringResource(R.string.notifications_title),
                Modifier.size(21.dp).clickable(onClick = onOpenNotifications), colors.textSecondary,
            )
            // точка при наличии непрочитанных уведомлений
            if (NotificationsBadge.unread.collectAsState().value > 0) {
                // The box is declared after the icon, so the 7dp dot draws over the icon's top-end
                // corner, inset 4dp. It appears only when the count is above zero.
                Box(
                    Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp).size(7.dp)
                        .clip(CircleShape).background(MaterialTheme.colorScheme.tertiary),
                )
            }
        }
        // This is the same 32dp slot as notifications, but without a badge.
        Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            Icon(
                painterResource(R.drawable.ic_settings_outline), stringResource(R.string.settings_title),
                Modifier.size(21.dp).clickable(onClick = onOpenSettings), colors.textSecondary,
            )
        }
    }
}
