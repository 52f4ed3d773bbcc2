package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import ru.pelvevex.app.ui.components.PelvevexToast

/**
 * A video in a rectangle on media3: [referer] goes out as the requests' Referer header when set,
 * [autoPlay] starts it at once, [showTitleBar] shows the player's controls. The player is released
 * with the composable.
 */
@Composable
fun RectVideoPlayer(
    videoUrl: String,
    referer: String,
    autoPlay: Boolean,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTitleBar: Boolean = false,
) {
    val ctx = LocalContext.current
    val player = remember(videoUrl) {
        val http = DefaultHttpDataSource.Factory().apply { if (referer.isNotBlank()) setDefaultRequestProperties(mapOf("Referer" to referer)) }
        ExoPlayer.Builder(ctx).setMediaSourceFactory(DefaultMediaSourceFactory(ctx).setDataSourceFactory(http)).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = autoPlay
        }
    }
    DisposableEffect(player) { onDispose { player.release() } }
    AndroidView(
        factory = { PlayerView(it).apply { useController = showTitleBar; this.player = player } },
        modifier = modifier,
    )
}

/** The toast of a finished action (a saved file), over full-screen viewers. */
@Composable
fun SuccessToast(text: String, modifier: Modifier = Modifier) = PelvevexToast(text, modifier)
