/*
 * Builds the notification settings screen: a live banner preview, two switches persisted through
 * NotificationPrefs, and rows that launch Android's system notification screens. The switch values
 * are read from NotificationPrefs once, when the screen enters composition, and kept in remembered
 * state. Each toggle first updates that state, so the preview and subtitles redraw at once, then
 * writes the new value back. The action rows build settings intents; a failed channel launch falls
 * back to the app-wide notification screen, and a failure there is dropped.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.push.NotificationPrefs
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Экран «Уведомления»: превью баннера, переключатели «Текст сообщения» и «Группы»
 * (сохраняются в [NotificationPrefs]) и кнопки, ведущие в системные настройки каналов
 * и уведомлений приложения.
 */
@Composable
internal fun NotificationSettingsScreen(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    // The context is used both to read and write prefs and to start settings activities, and is
    // passed into those non-composable helpers.
    val ctx = LocalContext.current
    // Начальные значения берутся из NotificationPrefs.
    var preview by remember { mutableStateOf(NotificationPrefs.showPreview(ctx)) }
    // remember has no key, so a pref changed elsewhere while this screen stays composed is not
    // picked up until the screen leaves composition and returns.
    var groups by remember { mutableStateOf(NotificationPrefs.groupsEnabled(ctx)) }

    // The background is applied before the inset paddings, so it also fills behind the status and
    // navigation bars while the content is kept inside them; scrolling comes after the insets, so
    // only the content area scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .swipeBack(onBack = onBack),
    ) {
        SettingsTopBar(
            stringResource(R.string.settings_notifications),
            stringResource(R.string.notif_subtitle), onBack
        )

        // ── Превью баннера уведомления ──────────
        NotificationPreview(preview)

        SettingsGroupLabel(stringResource(R.string.notif_what_to_show))
        SettingsCard {
            // The subtitle resource is picked from the same preview state that feeds
            // NotificationPreview, so the row text and the banner always change together.
            SettingsSwitchRow(
                R.drawable.ic_eye, stringResource(R.string.notif_message_text),
                stringResource(if (preview) R.string.notif_message_text_on else R.string.notif_message_text_off),
                preview,
            ) { preview = it; NotificationPrefs.setShowPreview(ctx, it) }
            SettingsDivider()
            SettingsSwitchRow(
                R.drawable.ic_nav_rooms, stringResource(R.string.tab_groups_full),
                stringResource(if (groups) R.string.notif_groups_on else R.string.notif_groups_off),
                groups,
            ) { groups = it; NotificationPrefs.setGroupsEnabled(ctx, it) }
        }
        // This hint sits under the switch card, so it explains both switches above it.
        SettingsHint(stringResource(R.string.notif_direct_always_hint))

        SettingsGroupLabel(stringResource(R.string.notif_sound_group))
        SettingsCard {
            // The channel id is passed verbatim as EXTRA_CHANNEL_ID; the system settings screen
            // looks the channel up by that id within this package.
            SettingsActionRow(
                R.drawable.ic_notifications, stringResource(R.string.notif_direct_messages),
                stringResource(R.string.notif_sound_vibration_importance),
            ) { openChannelSettings(ctx, "pelvevex_messages_v2") }
            SettingsDivider()
            SettingsActionRow(
                R.drawable.ic_nav_rooms, stringResource(R.string.tab_groups_full),
                stringResource(R.string.notif_groups_own_sound),
            ) { openChannelSettings(ctx, "pelvevex_groups_v1") }
            SettingsDivider()
            // This row skips the channel screen and opens the app's notification page directly,
            // with no fallback beyond the one inside the helper.
            SettingsActionRow(
                R.drawable.ic_settings_outline, stringResource(R.string.notif_all_pelvevex),
                stringResource(R.string.notif_system_settings),
            ) { openAppNotificationSettings(ctx) }
        }
        SettingsHint(stringResource(R.string.notif_android_channels_hint))

        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Превью баннера: бренд-иконка + «PelveVex · now» + имя и текст сообщения.
 * При [showText]=false — вместо имени «PelveVex» и нейтральная строка.
 */
@Composable
private fun NotificationPreview(showText: Boolean) {
    // The same shape value is used for clip and for border, so the gradient outline follows the
    // clipped rounded corners exactly.
    val shape = RoundedCornerShape(18.dp)
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
        Text(
            stringResource(R.string.notif_preview_label), color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp, modifier = Modifier.padding(start = 6.dp, bottom = 8.dp),
        )
        // Padding comes after border, so the 14dp inset lies inside the 1dp outline rather than
        // around it.
        Box(
            Modifier.fillMaxWidth().clip(shape).background(LocalPelvevexColors.current.surfaceLight)
                .border(1.dp, LocalPelvevexColors.current.brandGradient, shape).padding(14.dp),
        ) {
            Row {
                // A 34dp rounded box with an 18dp icon leaves 8dp on each side, and
                // contentAlignment centres the glyph.
                Box(
                    Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(LocalPelvevexColors.current.brandGradient),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(painterResource(R.drawable.ic_nav_chats), null, Modifier.size(18.dp), tint = LocalPelvevexColors.current.onBrand)
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this column all width left after the 34dp icon and the 12dp
                // spacer.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("PelveVex", color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp)
                        Spacer(Modifier.width(6.dp))
                        Box(Modifier.size(3.dp).clip(CircleShape).background(LocalPelvevexColors.current.textMuted))
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.notif_preview_now), color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(3.dp))
                    // When showText is false the name becomes the literal app label instead of a
                    // sender name, so the preview shows what a banner looks like with the message
                    // text hidden.
                    val name = if (showText) stringResource(R.string.notif_preview_name) else "PelveVex"
                    val body = stringResource(if (showText) R.string.notif_preview_text else R.string.notif_preview_hidden)
                    // The body colour animates between the two theme colours whenever showText
                    // flips, instead of jumping.
                    val bodyColor by animateColorAsState(
                        if (showText) LocalPelvevexColors.current.textSecondary else LocalPelvevexColors.current.textMuted, label = "preview"
                    )
                    Text(
                        name, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Text(body, color = bodyColor, fontSize = 13.sp, lineHeight = 18.sp)
                }
            }
        }
    }
}

/** Открыть системные настройки канала [channelId] нашего приложения; при ошибке — общий экран уведомлений. */
private fun openChannelSettings(ctx: Context, channelId: String) {
    // runCatching catches any exception from building or starting the intent, for example when no
    // activity on the device handles the action; onFailure then falls back to the general
    // notification screen.
    runCatching {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            // NEW_TASK lets startActivity work even when the given Context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }.onFailure { openAppNotificationSettings(ctx) }
}

/** Открыть общий экран уведомлений приложения. */
private fun openAppNotificationSettings(ctx: Context) {
    // Any failure here is swallowed and there is no further fallback, so on a device without this
    // settings screen the tap does nothing.
    runCatching {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
