/*
 * Draws a compact audio player bar just below the status bar, with a play/pause button, a progress
 * bar with elapsed and total time, a speed chip and a close icon. It only reads the given
 * AudioState and reports taps through the three callbacks. The caller runs playback and must pass
 * a new state for the bar to change. Two private helpers format milliseconds and the speed value
 * for display.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.audio.AudioState
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

@Composable
fun MiniAudioPlayer(state: AudioState, onPlayPause: () -> Unit, onSpeed: () -> Unit, onClose: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    val cs = LocalPelvevexColors.current
    // Padding applied before clip leaves a margin outside the rounded border, while the padding
    // after border insets the content inside it.
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 10.dp, vertical = 8.dp)
            .clip(shape).background(MaterialTheme.colorScheme.surface).border(1.dp, cs.brandGradient, shape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(34.dp).clip(CircleShape).border(1.5.dp, cs.brandGradient, CircleShape).clickable(onClick = onPlayPause),
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its accessibility label both follow state.playing, so a pause icon
            // labelled as pause shows while audio plays.
            Icon(painterResource(if (state.playing) R.drawable.ic_pause else R.drawable.ic_play), contentDescription = stringResource(if (state.playing) R.string.action_pause else R.string.action_listen), modifier = Modifier.size(15.dp), tint = cs.textPrimary)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // A zero or negative duration gives 0 and avoids dividing by zero, and coerceIn caps a
            // position past the end; for example, 30000 / 120000 gives a quarter-filled bar.
            val frac = if (state.durationMs > 0) (state.positionMs.toFloat() / state.durationMs).coerceIn(0f, 1f) else 0f
            Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(cs.surfaceLight)) {
                // The inner bar fills frac of the 3 dp track drawn by the outer box.
                Box(Modifier.fillMaxWidth(frac).height(3.dp).clip(RoundedCornerShape(2.dp)).background(cs.brandGradient))
            }
            Spacer(Modifier.height(3.dp))
            Text("${fmtMs(state.positionMs)} / ${fmtMs(state.durationMs)}", color = cs.textSecondary, fontSize = 11.sp)
        }
        Spacer(Modifier.width(10.dp))
        // Tapping the chip only calls onSpeed, and the caller chooses the next speed.
        Box(
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, cs.border, RoundedCornerShape(8.dp)).clickable(onClick = onSpeed).padding(horizontal = 8.dp, vertical = 4.dp),
        ) { Text("×${speedLabel(state.speed)}", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.width(8.dp))
        Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.action_close), modifier = Modifier.size(20.dp).clickable(onClick = onClose), tint = cs.textSecondary)
    }
}
/**
 * Truncates to whole seconds and clamps negatives to 0, then shows minutes without wrapping to
 * hours: 125400 ms gives 125 s and "2:05".
 */
private fun fmtMs(ms: Long): String { val s = (ms / 1000).toInt().coerceAtLeast(0); return "${s / 60}:${(s % 60).toString().padStart(2, '0')}" }
/**
 * Only exact float matches get their own label, with a comma as the decimal mark, and any other
 * speed shows as "1".
 */
private fun speedLabel(s: Float) = when (s) { 2f -> "2"; 1.5f -> "1,5"; else -> "1" }
