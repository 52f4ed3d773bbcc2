/*
 * Draws a full-screen dimmed overlay for recording a round video note, taking all its values from
 * a VideoNoteController and keeping no state of its own. The controller's preview view is shown
 * inside a circular clip, and a progress ring is drawn over it while recording. A timer at the top
 * shows the elapsed seconds and a pause mark. The locked flag decides what else appears: a
 * lens-switch button when locked, or a lock hint at the bottom when not.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import ru.pelvevex.app.R

// overlay видео-кружка — рисуется полноэкранно

private const val VNOTE_MAX_SEC = 60
private const val VNOTE_MIN_MS = 500L

@Composable
fun VideoNoteOverlay(ctl: VideoNoteController, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.62f)),
        contentAlignment = Alignment.Center
    ) {
        // кружок предпросмотра + кольцо прогресса
        Box(Modifier.size(260.dp), contentAlignment = Alignment.Center) {
            Box(
                Modifier.size(260.dp).clip(CircleShape).background(Color(0xFF101010))
            ) {
                // The factory first detaches the controller's preview view from any earlier
                // parent, because an Android View can have only one parent and adding an attached
                // view throws; this lets the same view be shown again when the overlay reappears.
                AndroidView(
                    factory = {
                        (ctl.previewView.parent as? android.view.ViewGroup)?.removeView(ctl.previewView)
                        ctl.previewView
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The canvas is a sibling placed after the clipped preview box, so the ring is painted
            // over the video rather than under it.
            Canvas(Modifier.size(260.dp)) {
                drawCircle(Color.White.copy(alpha = 0.2f), style = Stroke(width = 10f))
                // The arc is drawn only while recording and with positive progress; progress 0.25
                // gives a 90° sweep from the top (-90°) clockwise to three o'clock. The 5 px
                // offset and 10 px size reduction inset the arc by half its 10 px stroke, so it is
                // not cut off at the canvas edge.
                if (ctl.recordingNow && ctl.progress > 0f) {
                    drawArc(
                        color = Color(0xFFE53935),
                        startAngle = -90f, sweepAngle = ctl.progress * 360f, useCenter = false,
                        topLeft = Offset(5f, 5f), size = Size(size.width - 10f, size.height - 10f),
                        style = Stroke(width = 10f)
                    )
                }
            }
        }

        // таймер + метка паузы
        Box(Modifier.align(Alignment.TopCenter).padding(top = 24.dp)) {
            val paused = if (ctl.paused) "  ·  пауза" else ""
            // Seconds are padded to two digits, so 7 shows as "0:07 / 1:00", with the pause suffix
            // added only while paused.
            Text(
                text = "0:${ctl.seconds.toString().padStart(2, '0')} / 1:00$paused",
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
            )
        }

        // кнопка смены камеры — только в закреплённом режиме
        if (ctl.locked) {
            // Tapping calls ctl.switchLens(); this button and the lock hint below depend on the
            // same locked flag, so only one of them is ever shown.
            Box(
                Modifier.align(Alignment.TopEnd).padding(16.dp).size(46.dp)
                    .clip(CircleShape).background(Color.White.copy(alpha = 0.14f))
                    .clickable { ctl.switchLens() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painterResource(R.drawable.ic_camera),
                    contentDescription = stringResource(R.string.cam_switch),
                    modifier = Modifier.size(24.dp), tint = Color.White
                )
            }
        }

        if (!ctl.locked) {
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp)) {
                Text(stringResource(R.string.rec_hint_lock), color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
            }
        }
    }
}
