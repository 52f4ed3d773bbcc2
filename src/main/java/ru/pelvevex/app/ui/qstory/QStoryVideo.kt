/*
 * Plays a video from a URI in a looping ExoPlayer shown through a PlayerView with no controller,
 * optionally held inside a trim window. A new player is built when the URI changes, a polling
 * coroutine keeps playback inside the window, and the player is released on disposal.
 */
package ru.pelvevex.app.ui.qstory

import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import kotlinx.coroutines.delay

@Composable
fun QStoryVideo(
    uri: Uri,
    modifier: Modifier = Modifier,
    trimStartMs: Long = 0L,
    trimEndMs: Long = 0L,
) {
    val ctx = LocalContext.current
    val player = remember(uri) {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            repeatMode = Player.REPEAT_MODE_ONE        // зацикливаем
            prepare(); playWhenReady = true
        }
    }

    // trim применяется к воспроизведению живого превью на Story:
    // клип входит в [trimStart..trimEnd]. Полл позиции + проскок вне окна.
    LaunchedEffect(player, trimStartMs, trimEndMs) {
        // An end at or before the start, including the default 0 and 0, turns trimming off so the
        // whole clip loops.
        if (trimEndMs <= trimStartMs) return@LaunchedEffect
        // При смене окна/входе — стартуем с trimStart.
        val pos = player.currentPosition
        if (pos < trimStartMs || pos > trimEndMs) player.seekTo(trimStartMs)
        while (true) {
            delay(100)
            val cur = player.currentPosition
            // Polls every 100 ms; with a window of 2000..5000, playback rewinds to 2000 at 5000 or
            // below 1800.
            if (cur >= trimEndMs || cur < trimStartMs - 200) player.seekTo(trimStartMs)
        }
    }
    // Keyed on the player, so a URI change releases the old instance.
    DisposableEffect(player) { onDispose { player.release() } }

    AndroidView(
        factory = { c ->
            PlayerView(c).apply {
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                this.player = player
            }
        },
        update = { if (it.player !== player) it.player = player },
        modifier = modifier,
    )
}
