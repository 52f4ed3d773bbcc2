/*
 * Device gallery picker for photos and videos. The permission helpers decide whether MediaStore
 * can be read, and queryGalleryMedia lists images and videos newest first. GalleryPickerScreen
 * keeps the access flag, a reload tick, the media list and the ordered selection; an effect
 * reloads the media whenever access or the tick changes. toggleGalleryItem applies the selection
 * limits and, on a hit, sets the notice text and flag that the screen shows. With max 1, an effect
 * hands over the first pick at once; otherwise the Done button confirms.
 */
package ru.pelvevex.app.ui.screens

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The storage permissions that give access to photos and videos on this API level. */
internal fun mediaPermissions(): Array<String> = when {
    // From API 34, partial access chosen by the user is one of the accepted permissions.
    Build.VERSION.SDK_INT >= 34 -> arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
    )
    // API 33 splits media access into separate image and video permissions.
    Build.VERSION.SDK_INT >= 33 -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

/** Any one of [mediaPermissions] granted is access (on API 34 a partial selection counts too). */
internal fun hasMediaAccess(ctx: Context): Boolean =
    mediaPermissions().any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }

/** The device's photos and videos from MediaStore, newest first. */
internal fun queryGalleryMedia(ctx: Context): List<GalleryMedia> {
    // Collects both kinds before one final sort.
    val out = ArrayList<GalleryMedia>()
    // Images and videos are queried from their own tables; the Boolean marks videos.
    listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI to false, MediaStore.Video.Media.EXTERNAL_CONTENT_URI to true).forEach { (base, video) ->
        val proj = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED) +
            (if (video) arrayOf(MediaStore.Video.VideoColumns.DURATION) else emptyArray())
        // A failing query skips that kind only, so photos can still load when videos fail, and the
        // other way round.
        runCatching {
            // Columns are read by position: 0 is the id, 1 is DATE_ADDED in seconds, 2 is the
            // duration (videos only). The content uri is the table uri plus the id.
            ctx.contentResolver.query(base, proj, null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { c ->
                while (c.moveToNext()) out += GalleryMedia(
                    ContentUris.withAppendedId(base, c.getLong(0)), video, if (video) c.getLong(2) else 0L, c.getLong(1),
                )
            }
        }
    }
    // Each query is sorted on its own, so the merged list is sorted again to interleave photos and
    // videos by date.
    return out.sortedByDescending { it.takenAtSec }
}

/**
 * Seconds become milliseconds for Date. The day name uses the first locale of the configuration,
 * or the default locale if there is none.
 */
internal fun fmtMediaDate(context: Context, sec: Long): String =
    SimpleDateFormat("d MMMM yyyy", context.resources.configuration.locales[0] ?: Locale.getDefault()).format(Date(sec * 1000))

/**
 * Reads the current media list.
 */
internal fun currentMedia(media: MutableState<List<GalleryMedia>>): List<GalleryMedia> = media.value

/** Cells are keyed by their uri. */
internal val galleryKeySelector: ((Any?) -> Any)? = { GalleryMediaUri(it as GalleryMedia) }

/**
 * Taps select or unselect [m]. With one allowed item the tap replaces the selection; otherwise
 * the total, video and photo limits are checked and a hit shows the limit notice instead.
 */
internal fun toggleGalleryItem(
    selected: SnapshotStateList<GalleryMedia>, maxVideos: Int?, maxPhotos: Int?, ctx: Context, context: Context,
    maxSelect: Int, limitText: MutableState<String>, limitHit: MutableState<Boolean>, m: GalleryMedia,
) {
    // A second tap on the same uri removes it. Matching by uri also drops any duplicates.
    if (selected.any { it.uri == m.uri }) { selected.removeAll { it.uri == m.uri }; return }
    // Single-pick mode replaces the selection without checking any limit.
    if (maxSelect == 1) { selected.clear(); selected += m; return }
    // Limits are checked in order: the video limit for a video, the photo limit for a photo, then
    // the total. The first one hit is the number shown. Example: with maxSelect 10, maxVideos 2
    // and two videos selected, a third video gives cap 2.
    val cap = when {
        m.isVideo && maxVideos != null && selected.count { it.isVideo } >= maxVideos -> maxVideos
        !m.isVideo && maxPhotos != null && selected.count { !it.isVideo } >= maxPhotos -> maxPhotos
        selected.size >= maxSelect -> maxSelect
        else -> null
    }
    // Under every limit the item is appended, so selection order is tap order. Otherwise the
    // notice text is filled in with the cap, the flag is raised, and nothing is added.
    if (cap == null) selected += m else { limitText.value = context.getString(R.string.gallery_limit, cap); limitHit.value = true }
}

/**
 * First grid cell; a tap calls onCamera.
 */
@Composable
internal fun CameraTile(onCamera: () -> Unit) {
    // Square cell the same size as a media cell, with the camera icon centred.
    Box(
        Modifier.aspectRatio(1f).padding(1.dp).background(LocalPelvevexColors.current.surfaceLight).clickable(onClick = onCamera),
        contentAlignment = Alignment.Center,
    ) { Icon(painterResource(R.drawable.ic_camera), stringResource(R.string.kind_photo), Modifier.size(32.dp), tint = MaterialTheme.colorScheme.onBackground) }
}

/**
 * Date caption above each day's cells.
 */
@Composable
internal fun HeaderItem(title: String) {
    // Caption text for one day group.
    Text(title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = LocalPelvevexColors.current.textSecondary, modifier = Modifier.padding(8.dp))
}

/** One photo/video cell; [index] is its place in the selection (0 = not selected). */
@Composable
internal fun GalleryCell(item: GalleryMedia, index: Int, onClick: () -> Unit) {
    // Square cell, so three columns give even rows.
    Box(Modifier.aspectRatio(1f).padding(1.dp).clickable(onClick = onClick)) {
        // Loads the thumbnail from the content uri and crops it to the square; a dark grey
        // background shows while it loads.
        AsyncImage(
            item.uri, stringResource(if (item.isVideo) R.string.kind_video else R.string.kind_photo),
            Modifier.fillMaxSize().background(Color.DarkGray), contentScale = ContentScale.Crop,
        )
        // Duration shown as minutes and zero-padded seconds. Example: 125000 ms gives 2 and 5,
        // shown as "2:05".
        if (item.isVideo) Text(
            "%d:%02d".format(item.durationMs / 60000, item.durationMs / 1000 % 60), fontSize = 11.sp, color = Color.White,
            modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp),
        )
        // Only selected cells get the numbered circle.
        if (index > 0) Box(
            Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) { Text("$index", fontSize = 12.sp, color = Color.White) }
    }
}

/**
 * Picks up to [max] photos/videos from the device gallery (a camera tile first). [onPicked] gets
 * (uri, isVideo) pairs; with max = 1 a tap picks at once, otherwise the Done button confirms.
 */
@Composable
fun GalleryPickerScreen(
    max: Int,
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onPicked: (List<Pair<Uri, Boolean>>) -> Unit,
) {
    // Context for the permission checks, queries and strings.
    val ctx = LocalContext.current
    // Lifecycle owner passed to the lifecycle effect below.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Initial access is checked once on entry.
    val access = remember { mutableStateOf(hasMediaAccess(ctx)) }
    // Bumping this reloads the media even when access has not changed.
    val reloadTick = remember { mutableStateOf(0) }
    // Media found by the last load.
    val media = remember { mutableStateOf<List<GalleryMedia>>(emptyList()) }
    // Selected items in tap order; the badges and the bottom strip read this order.
    val selected = remember { mutableStateListOf<GalleryMedia>() }
    // Text of the limit notice.
    val limitText = remember { mutableStateOf("") }
    // Shows the limit notice while true.
    val limitHit = remember { mutableStateOf(false) }
    // The permission result handler is given the access flag and the reload tick.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), PermissionResultHandler(access, reloadTick),
    )
    // Keyed on the lifecycle owner, with the same access and reload states.
    DisposableEffect(lifecycleOwner, effect = galleryPickerLifecycleEffect(lifecycleOwner, ctx, access, reloadTick))
    // Asks for permission once on entry; the helper receives the access flag too.
    LaunchedEffect(Unit) { requestPermissionEffect(permLauncher, access) }
    // Loading flag passed to the loader.
    val loading = remember { mutableStateOf(false) }
    // Reloads the media and prunes the selection whenever access or the tick changes.
    LaunchedEffect(access.value, reloadTick.value) { loadAndPruneSelection(selected, access, loading, ctx, media) }
    // Keyed on the selection size. In single-pick mode, the change from 0 to 1 hands the pick to
    // onPicked at once.
    LaunchedEffect(selected.size) {
        if (max == 1 && selected.size == 1) onPicked(listOf(selected[0].uri to selected[0].isVideo))
    }
    // Snapshot of the media list for this composition.
    val list = media.value
    // Groups by formatted day, recomputed only when the list changes. groupBy keeps first-seen
    // order, so the newest day comes first.
    val sections = remember(list) { list.groupBy { fmtMediaDate(ctx, it.takenAtSec) }.toList() }
    // Grid state; its first visible index drives the date label in the bar.
    val grid = rememberLazyGridState()
    // System back closes the picker.
    BackHandler(onBack = onDismiss)
    // The full-screen box also hosts the limit notice on top.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).eatTouches()) {
        // Column for the bar, the grid and the selection strip.
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            // Top bar with the close icon, title, date label and Done.
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Close icon; a tap calls onDismiss, like back.
                Icon(
                    painterResource(R.drawable.ic_close), stringResource(R.string.action_back),
                    Modifier.size(24.dp).clickable(onClick = onDismiss), tint = MaterialTheme.colorScheme.onBackground,
                )
                // Gap between the close icon and the title.
                Spacer(Modifier.width(14.dp))
                // The title takes the width left, which pushes the label and Done to the end.
                Text(stringResource(R.string.attach_gallery), fontSize = 19.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                // Shows the day of the first visible grid item, and only when there is media.
                if (list.isNotEmpty()) Text(
                    GalleryDateLabelFormatter(sections, media, ctx)(grid.firstVisibleItemIndex), fontSize = 12.sp, color = LocalPelvevexColors.current.textMuted,
                )
                // Done appears only in multi-pick mode with something selected, and shows the
                // count.
                if (max > 1 && selected.isNotEmpty()) TextButton(onClick = ConfirmSelection(selected, onPicked)) {
                    // Label such as "Done (3)".
                    Text(stringResource(R.string.action_done) + " (${selected.size})")
                }
            }
            // Without access, the grid is replaced by a prompt.
            if (!access.value) Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                // Explains that there is no access.
                Text(stringResource(R.string.gallery_no_access), color = MaterialTheme.colorScheme.onBackground)
                // Launches the permission request again.
                TextButton(onClick = GalleryPermissionRequest(permLauncher)) { Text(stringResource(R.string.gallery_allow_access)) }
                // The camera stays reachable even without gallery access.
                TextButton(onClick = onCameraClick) { Text(stringResource(R.string.kind_photo)) }
            } else LazyVerticalGrid(
                GridCells.Fixed(3), Modifier.weight(1f), grid,
                content = GalleryGridContent(sections, onCameraClick, selected, null, null, ctx, ctx, max, limitText, limitHit),
            )
            // The picks so far, in order, under the grid.
            if (max > 1 && selected.isNotEmpty()) LazyRow(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                content = SelectedMediaRowContent(selected),
            )
        }
        // The notice shows the limit text while limitHit is set, and its dismiss clears the flag.
        PelvevexNotice(if (limitHit.value) limitText.value else null, Modifier.align(Alignment.TopCenter).statusBarsPadding()) { limitHit.value = false }
    }
}
