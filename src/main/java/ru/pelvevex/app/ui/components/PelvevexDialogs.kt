/*
 * Compose dialogs and a toast that share one look: a rounded surface card with a 1dp theme border,
 * and full-width buttons that are either filled with the brand gradient or outlined.
 * MuteDurationDialog reports each choice to onPick as a string key ("off", "1h", "5h", "24h" or
 * "forever"). Picking a key does not close the dialog; only Cancel, a tap outside or Back reaches
 * onDismiss. muteDurationLabel turns the same keys, except "off", into localized text and returns
 * an empty string for any other key. formatLeft renders the remaining mute time that the dialog
 * shows.
 */
package ru.pelvevex.app.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Диалог выбора длительности отключения звука (1ч/5ч/24ч/навсегда + включение звука). */
@Composable
fun MuteDurationDialog(onPick: (String) -> Unit, onDismiss: () -> Unit, muted: Boolean = false, mutedUntil: Long = 0L) {
    val c = LocalPelvevexColors.current
    // The current time is kept in Compose state so that each tick of the loop below recomposes the
    // countdown.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // The effect restarts whenever muted or mutedUntil changes. The loop runs only while muted
    // with a positive deadline, and it refreshes now every second until the dialog leaves
    // composition and the coroutine is cancelled.
    androidx.compose.runtime.LaunchedEffect(muted, mutedUntil) {
        while (muted && mutedUntil > 0) { now = System.currentTimeMillis(); kotlinx.coroutines.delay(1000) }
    }
    // The remaining time is clamped so that a past deadline reads as 0 rather than a negative
    // value.
    val leftMs = (mutedUntil - now).coerceAtLeast(0)
    // A mute counts as forever when there is no deadline (<= 0) or more than a year remains. A
    // year here is 365L*24*3600*1000 = 31,536,000,000 ms, and the Long literal keeps this product
    // from overflowing Int.
    val forever = muted && (mutedUntil <= 0 || leftMs > 365L * 24 * 3600 * 1000)
    // An example: if muted is true but the deadline has passed, leftMs is 0 and forever is false.
    // countdownOn is then false, and the dialog looks as it does when not muted.
    val countdownOn = muted && (forever || leftMs > 0)
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(22.dp)
        Column(
            Modifier.fillMaxWidth().clip(shape).background(MaterialTheme.colorScheme.surface).border(1.dp, c.border, shape).padding(20.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title shows the "sound is off" notice while a mute is active, and the "turn
            // sound off" action otherwise.
            Text(
                stringResource(if (countdownOn) R.string.notice_sound_off else R.string.action_sound_off),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 17.sp, fontWeight = FontWeight.Bold
            )
            if (countdownOn) {
                Spacer(Modifier.height(6.dp))
                // This line shows either the forever label or the time left formatted by
                // formatLeft, and it updates each second while the loop ticks.
                Text(
                    if (forever) stringResource(R.string.mute_off_forever) else stringResource(R.string.notif_left_time, formatLeft(leftMs)),
                    color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(14.dp))
                // While muted, unmute is the only filled button, which marks it as the main
                // action. It reports the key "off".
                MuteOption(stringResource(R.string.action_sound_on), false) { onPick("off") }
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.audio_change_duration), color = c.textMuted, fontSize = 11.5.sp)
                Spacer(Modifier.height(8.dp))
            } else {
                Spacer(Modifier.height(16.dp))
            }
            // The duration choices are outlined while muted, so they read as "change the
            // duration". When not muted they are filled.
            MuteOption(stringResource(R.string.mute_1h), countdownOn) { onPick("1h") }
            Spacer(Modifier.height(8.dp))
            MuteOption(stringResource(R.string.mute_5h), countdownOn) { onPick("5h") }
            Spacer(Modifier.height(8.dp))
            MuteOption(stringResource(R.string.mute_24h), countdownOn) { onPick("24h") }
            Spacer(Modifier.height(8.dp))
            MuteOption(stringResource(R.string.mute_forever_short), countdownOn) { onPick("forever") }
            Spacer(Modifier.height(8.dp))
            // Cancel is always outlined and only dismisses, without calling onPick.
            MuteOption(stringResource(R.string.action_cancel), true) { onDismiss() }
        }
    }
}

/**
 * This is a full-width button. With outline it gets a 1dp border and secondary text; without it, a
 * gradient fill and onBrand text. The clip comes before clickable, so the ripple stays inside the
 * rounded shape.
 */
@Composable
private fun MuteOption(text: String, outline: Boolean = false, onClick: () -> Unit) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(12.dp)
    val mod = if (outline) Modifier.border(1.dp, c.border, shape)
              else Modifier.background(c.brandGradient, shape)
    Box(
        Modifier.fillMaxWidth().clip(shape).then(mod).clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text, color = if (outline) c.textSecondary else c.onBrand,
            fontSize = 14.sp, fontWeight = FontWeight.SemiBold
        )
    }
}

/** Брендовый диалог подтверждения. */
@Composable
fun PelvevexConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    danger: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // This dialog does not close itself on confirm. The caller must hide it in onConfirm, while
    // Cancel, Back and a tap outside all go to onDismiss.
    val c = LocalPelvevexColors.current
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(22.dp)
        Column(
            Modifier.fillMaxWidth().clip(shape).background(MaterialTheme.colorScheme.surface).border(1.dp, c.border, shape).padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(message, color = c.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(20.dp))
            // With danger, the button is filled with the theme error color instead of the
            // gradient. The label keeps onBrand in both cases and is cut to one line.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .then(if (danger) Modifier.background(MaterialTheme.colorScheme.error, RoundedCornerShape(12.dp))
                          else Modifier.background(c.brandGradient, RoundedCornerShape(12.dp)))
                    .clickable(onClick = onConfirm).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text(confirmText, color = c.onBrand, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1) }
            Spacer(Modifier.height(10.dp))
            // The outlined cancel button calls the same onDismiss as a tap outside the dialog.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .border(1.dp, c.border, RoundedCornerShape(12.dp))
                    .clickable(onClick = onDismiss).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text(stringResource(R.string.action_cancel), color = c.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1) }
        }
    }
}

/** MM:SS или H:MM:SS */
fun formatLeft(ms: Long): String {
    // Negative input is clamped to 0, and integer division drops any partial second. For example,
    // 3,725,000 ms gives s=3725, h=1, m=2, sec=5 and the text "1:02:05". As another example,
    // 59,999 ms gives "00:59".
    val s = (ms / 1000).coerceAtLeast(0)
    val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}

/** Человеческое имя длительности заглушения. */
fun muteDurationLabel(ctx: Context, d: String): String =
    when (d) {
        "1h" -> ctx.getString(R.string.duration_1h)
        "5h" -> ctx.getString(R.string.duration_5h)
        "24h" -> ctx.getString(R.string.duration_24h)
        "forever" -> ctx.getString(R.string.mute_forever_lower)
        else -> ""
    }

/**
 * Всплывающее уведомление (toast): пилюля с градиентной обводкой.
 * Само не позиционирует — позицию задаёт переданный modifier.
 */
@Composable
fun PelvevexToast(text: String, modifier: Modifier = Modifier) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(14.dp)
    // The caller's modifier is applied first, so the position and size it sets wrap the clip, the
    // 0.97-alpha surface, the gradient border and the inner padding.
    Box(
        modifier
            .clip(shape).background(MaterialTheme.colorScheme.surface.copy(alpha = 0.97f))
            .border(1.dp, c.brandGradient, shape).padding(horizontal = 18.dp, vertical = 11.dp),
        contentAlignment = Alignment.TopStart
    ) { Text(text, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}
