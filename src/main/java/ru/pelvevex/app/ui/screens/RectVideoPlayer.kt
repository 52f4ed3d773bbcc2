package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexToast

/**
 * A video in a rectangle on media3: [referer] goes out as the requests' Referer header when set,
 * [autoPlay] plays it (and pauses it when it turns false), [muted] turns the sound off. A tap plays
 * or pauses; [showTitleBar] adds the seek bar (tap or drag) with the time. [poster], when set, is
 * drawn over the player until its first frame shows. The player is released with the composable.
 */
@Composable
fun RectVideoPlayer(
    videoUrl: String,
    referer: String,
    autoPlay: Boolean,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTitleBar: Boolean = false,
    muted: Boolean = false,
    poster: String? = null,
) {
    val ctx = LocalContext.current
    val player = remember(videoUrl) {
        val http = DefaultHttpDataSource.Factory().apply { if (referer.isNotBlank()) setDefaultRequestProperties(mapOf("Referer" to referer)) }
        ExoPlayer.Builder(ctx).setMediaSourceFactory(DefaultMediaSourceFactory(ctx).setDataSourceFactory(http)).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
        }
    }
    val playing = remember(player) { mutableStateOf(false) }
    val ended = remember(player) { mutableStateOf(false) }
    val durMs = remember(player) { mutableStateOf(0L) }
    val posMs = remember(player) { mutableStateOf(0L) }
    val firstFrame = remember(player) { mutableStateOf(false) }
    DisposableEffect(player) {
        val listener = PlayerListener(playing, ended, player, durMs)
        player.addListener(listener)
        PlayerDisposer(player, listener)
    }
    // Disposed before the effect above, so the listener goes before the player is released.
    DisposableEffect(player) {
        val shown = object : Player.Listener { override fun onRenderedFirstFrame() { firstFrame.value = true } }
        player.addListener(shown)
        onDispose { player.removeListener(shown) }
    }
    LaunchedEffect(player, autoPlay) { player.playWhenReady = autoPlay }
    LaunchedEffect(player, muted) { player.volume = if (muted) 0f else 1f }
    // The seek bar follows the position while it plays.
    LaunchedEffect(player, playing.value) {
        while (playing.value) { posMs.value = player.currentPosition; delay(200) }
    }
    Box(modifier.pointerInput(player) { detectTapGestures(onTap = PlayPauseTap(player, ended)) }) {
        AndroidView(factory = { PlayerView(it).apply { useController = false; this.player = player } }, modifier = Modifier.fillMaxSize(), update = { it.player = player })
        if (!poster.isNullOrBlank() && !firstFrame.value) AsyncImage(poster, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        if (!playing.value) Icon(painterResource(R.drawable.ic_play), stringResource(R.string.action_listen), Modifier.align(Alignment.Center).size(56.dp), tint = Color.White)
        if (showTitleBar) Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
            Text("${formatDuration((posMs.value / 1000).toInt())} / ${formatDuration((durMs.value / 1000).toInt())}", color = Color.White, fontSize = 12.sp)
            Box(
                Modifier.fillMaxWidth().height(24.dp)
                    .pointerInput(player) { detectTapGestures(onTap = SeekOnTap(this, player, durMs, posMs)) }
                    .pointerInput(player) { detectHorizontalDragGestures(onHorizontalDrag = DragSeek(this, player, durMs, posMs)) },
                contentAlignment = Alignment.Center,
            ) {
                LinearProgressIndicator(
                    progress = { if (durMs.value > 0) (posMs.value.toFloat() / durMs.value).coerceIn(0f, 1f) else 0f },
                    Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.3f)), color = Color.White,
                )
            }
        }
    }
}

/**
 * The album viewer's form: [autoplay] plays [url] while its page is [active]; [withSound] false mutes it.
 * [thumb] (the poster, absent for some videos) is drawn until the video's first frame shows.
 */
@Composable
@JvmName("AlbumVideoPlayer")
fun RectVideoPlayer(
    url: String,
    thumb: String?,
    autoplay: Boolean,
    dismissOnButton: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = true,
    withSound: Boolean = true,
) = RectVideoPlayer(url, "", autoplay && active, dismissOnButton, modifier, showTitleBar = active, muted = !withSound, poster = thumb)

internal fun getDurMs(durMs: MutableState<Long>): Long = durMs.value
internal fun setDurMs(durMs: MutableState<Long>, value: Long) { durMs.value = value }
internal fun getPosMs(posMs: MutableState<Long>): Long = posMs.value
internal fun setPosMs(posMs: MutableState<Long>, value: Long) { posMs.value = value }
internal fun setPlaying(playing: MutableState<Boolean>, value: Boolean) { playing.value = value }
internal fun setEnded(ended: MutableState<Boolean>, value: Boolean) { ended.value = value }

/** Plays from the start after the end, else pauses a playing video or plays a paused one. */
internal fun playPause(player: ExoPlayer, ended: MutableState<Boolean>) {
    if (ended.value) { player.seekTo(0); player.play() } else if (player.isPlaying) player.pause() else player.play()
}

/** The toast of a finished action (a saved file), over full-screen viewers. */
@Composable
fun SuccessToast(text: String, modifier: Modifier = Modifier) = PelvevexToast(text, modifier)
