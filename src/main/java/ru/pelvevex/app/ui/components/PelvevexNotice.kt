/*
 * Drives a timed pop-up pill from a nullable text: an effect keyed on the text runs the show, hold
 * and hide steps, and an animated container draws the pill from saved copies of the text and error
 * flag. Both the effect's delays and the animations use the same two duration constants, so
 * onHidden runs only after the exit has played.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Enter and exit durations in milliseconds. The effect waits these same amounts, so the delays
 * stay in step with the tweens.
 */
private const val ENTER_MS = 260L
private const val EXIT_MS = 220L

/**
 * Короткое всплывающее «уведомление». Показывает последний непустой текст, держит [holdMs],
 * затем уезжает вверх и вызывает [onHidden].
 * Пилюля выравнивается по верхнему центру в [modifier].
 */
@Composable
fun PelvevexNotice(
    text: String?,
    modifier: Modifier = Modifier,
    error: Boolean = false,
    holdMs: Long = 4000L,
    onHidden: () -> Unit = {},
) {
    // Kept apart from text so the pill still shows its old content while the exit animation plays
    // after text turns blank.
    var shown by remember { mutableStateOf(false) }
    var shownText by remember { mutableStateOf("") }
    var shownError by remember { mutableStateOf(false) }

    // Keyed only on text. A new text cancels the running sequence, so that sequence's onHidden
    // never fires. Passing the same text again does not restart it, and a change to error alone is
    // not picked up.
    LaunchedEffect(text) {
        // Null or blank text starts the exit at once and skips onHidden.
        if (text.isNullOrBlank()) { shown = false; return@LaunchedEffect }
        shownText = text
        shownError = error
        shown = true
        // With the defaults, the exit starts 4260 ms after showing, and onHidden runs at about
        // 4480 ms.
        delay(holdMs + ENTER_MS)   // дождаться захода и удержать
        shown = false              // запустить выезд вверх
        delay(EXIT_MS)             // дождаться выезда
        onHidden()
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The offset lambda gets the pill height in pixels. A 40 px pill therefore slides from -64
        // px, fully above the top edge.
        AnimatedVisibility(
            visible = shown,
            enter = slideInVertically(tween(ENTER_MS.toInt())) { -it - 24 } +
                fadeIn(tween(ENTER_MS.toInt())),
            exit = slideOutVertically(tween(EXIT_MS.toInt())) { -it - 24 } +
                fadeOut(tween(EXIT_MS.toInt())),
        ) {
            val accent = if (shownError) PelvevexTokens.warning else PelvevexTokens.cyan
            val bg = Color(0xF20B1024)
            // Shadow comes before clip so it is not cut off. The outer top padding leaves an 8 dp
            // gap outside the background, and the inner padding sits inside the border.
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .widthIn(max = 340.dp)
                    .shadow(12.dp, RoundedCornerShape(14.dp))
                    .clip(RoundedCornerShape(14.dp))
                    .background(bg)
                    .border(1.dp, accent.copy(alpha = 0.55f), RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The error state uses the info drawable and the normal state uses the check. The
                // null description means only the text is announced.
                Icon(
                    painter = painterResource(if (shownError) R.drawable.ic_info else R.drawable.ic_check),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(9.dp))
                Text(
                    text = shownText,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 17.sp,
                )
            }
        }
    }
}
