/*
 * Hosts the story composer. QStoryScreen keeps the canvas, brush, text-editor and publish flags in
 * remembered state and hands them with callbacks to QStoryContent. On top it overlays the
 * draw-mode button, the text editor and the save-draft dialog. On start it either restores a draft
 * or adds the opened media, then loads every media object not yet ready. Publishing bakes the
 * canvas to a bitmap or prepares the video, then uploads in UploadScope so the upload continues
 * after the screen closes. The draw and palette panels are the drawing toolbars; loadMedia reads a
 * media object's size, first frame and duration on IO.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UploadScope
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.QPalette
import ru.pelvevex.app.ui.screens.publishStory

/** Shared constants of the story composer. */
internal object QStoryScreen {
    /** An upward drag longer than this (px) opens the gallery from the camera. */
    const val SWIPE_UP_PX = 100f
}

/** The saved frame's flight to the gallery button. */
internal object QStoryFlight {
    /** Width of the thumbnail baked for the flight, px. */
    const val FLIGHT_W = 240
}

/**
 * The story composer over [StoryOverlay.composerUri]: the canvas state, the drawing and text tools,
 * publishing (baked frame or video), the draft and saving to the gallery; [QStoryContent] draws it.
 */
@Composable
fun QStoryScreen(uri: Uri, isVideo: Boolean, fromDraft: Boolean, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // remember keeps one repository for as long as this screen stays composed; every publish from
    // it reuses that repository.
    val repo = remember { AuthRepository(ctx) }
    val state = remember { StoryCanvasState() }
    var drawing by remember { mutableStateOf(StoryDrawingObject()) }
    var drawMode by remember { mutableStateOf(false) }
    var paletteOpen by remember { mutableStateOf(false) }
    var brush by remember { mutableStateOf(StoryBrush.PEN) }
    var brushColor by remember { mutableIntStateOf(-1) }
    // Starts inside the 0.004 to 0.05 range that the draw panel's slider allows.
    var brushWidth by remember { mutableFloatStateOf(0.012f) }
    val livePoints = remember { mutableStateListOf<Offset>() }
    val closeFriendsOnly = remember { mutableStateOf(false) }
    val publishing = remember { mutableStateOf(false) }
    val preparing = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val flyFrame = remember { mutableStateOf<Bitmap?>(null) }
    // Default canvas size until QStoryContent reports the measured one through onCanvasSize.
    // bakeFrame and the video publish path read these values.
    val canvasW = remember { mutableFloatStateOf(1080f) }
    val canvasH = remember { mutableFloatStateOf(1920f) }
    // Text editor: open flag and the object being edited (null = a new text).
    var textEditing by remember { mutableStateOf(false) }
    var editingText by remember { mutableStateOf<StoryTextObject?>(null) }
    var askSaveDraft by remember { mutableStateOf(false) }

    // Reruns when a different uri opens the composer. A draft restores its objects, and its first
    // drawing object becomes the active drawing, so new strokes extend it. Otherwise the opened
    // media becomes the first object. Either way, every media object not yet ready is then loaded.
    LaunchedEffect(uri) {
        if (fromDraft) {
            restoreDraft(ctx, state)
            state.objects.filterIsInstance<StoryDrawingObject>().firstOrNull()?.let { drawing = it }
        } else state.add(StoryMediaObject(uri, isVideo))
        state.objects.filterIsInstance<StoryMediaObject>().forEach { if (!it.ready) loadMediaTask(ctx, it) }
    }
    // The MIME type decides video versus image, and a null type counts as an image. When canAdd
    // refuses, the picked item is dropped with no notice.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { u ->
        if (u != null) {
            val v = ctx.contentResolver.getType(u)?.startsWith("video/") == true
            if (state.canAdd(v)) StoryMediaObject(u, v).also { state.add(it); scope.launch { loadMediaTask(ctx, it) } }
        }
    }
    // Renders at the requested width and keeps the measured aspect ratio. For w = 720 on a 1080 x
    // 1920 canvas, the height is 720 * 1920 / 1080 = 1280. The height never drops below 1.
    val bakeFrame: (Int) -> Bitmap = { w -> renderStory(state, w, (w * canvasH.floatValue / canvasW.floatValue).toInt().coerceAtLeast(1)) }
    // Launched in UploadScope, not the screen's scope, so the upload survives the screen leaving.
    // note is a fresh state for each upload. publishing is reset and onClose called only after
    // publishStory returns.
    val onPublish: (Bitmap?, Uri?, Int, Int, Boolean) -> Unit = { bmp, u, w, h, cf ->
        StoryUpload.startUploading()
        val note = mutableStateOf("")
        UploadScope.scope.launch {
            publishStory(u, bmp, ctx, null, repo, w, h, cf, note)
            publishing.value = false
            onClose()
        }
    }
    // With content on the canvas, closing asks about a draft first. While publishing it closes
    // straight away.
    val close = { if (state.hasContent && !publishing.value) askSaveDraft = true else onClose() }
    // Disabled while the text editor is open, so this handler does not take back presses from it.
    // In draw mode, back only leaves draw mode.
    BackHandler(enabled = !textEditing) { if (drawMode) drawMode = false else close() }

    Box(Modifier.fillMaxSize()) {
        QStoryContent(
            state = state, drawing = drawing, publishing = publishing.value, preparing = preparing.value,
            textEditing = textEditing, drawMode = drawMode, onDrawMode = { drawMode = it },
            paletteOpen = paletteOpen, onPaletteOpen = { paletteOpen = it },
            brush = brush, onBrush = { brush = it }, brushColor = brushColor, onBrushColor = { brushColor = it },
            brushWidth = brushWidth, onBrushWidth = { brushWidth = it }, livePoints = livePoints,
            closeFriendsOnly = closeFriendsOnly.value, onCloseFriendsOnly = { closeFriendsOnly.value = it },
            notice = notice.value, saving = saving.value, flyFrame = flyFrame.value, onFlyDone = { flyFrame.value = null },
            onCanvasSize = { w, h -> canvasW.floatValue = w; canvasH.floatValue = h },
            onEditText = { editingText = it; textEditing = true },
            onAddText = { editingText = null; textEditing = true },
            onOpenPicker = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
            onSave = {
                scope.launch {
                    // A video on the canvas uses the overload that also takes the canvas size and
                    // state. An image-only canvas is saved from the baked frame alone.
                    val video = state.video
                    if (video != null) saveToGallery(ctx, video, canvasH, canvasW, state, saving, bakeFrame, flyFrame, notice)
                    else saveToGallery(ctx, saving, bakeFrame, flyFrame, notice)
                }
            },
            onClose = close,
            onMinimize = onClose,
            onPublish = {
                publishing.value = true
                val video = state.video
                scope.launch {
                    // publishing was already set before this coroutine, so the UI locks at once. A
                    // video first goes through the preparing step, with height and width passed as
                    // new states in that order. An image canvas is baked directly.
                    if (video != null) {
                        preparing.value = true; StoryUpload.startPreparing()
                        publishVideo(ctx, video, onPublish, mutableStateOf(canvasH.floatValue.toInt()), mutableStateOf(canvasW.floatValue.toInt()), state, preparing, notice, closeFriendsOnly)
                    } else publishBaked(onPublish, bakeFrame, closeFriendsOnly)
                }
            },
            onManageCloseFriends = { ru.pelvevex.app.ui.screens.StoryOverlay.openCloseFriends() },
        )
        // Draw-mode switch: next to the text button while editing.
        if (!drawMode && !textEditing && !publishing.value && state.active == null) {
            // Shown only when no tool, editor, publish or active object is on screen. Tapping
            // clears the selection before draw mode starts.
            Box(Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 116.dp, end = 6.dp)) {
                QStoryIcon(R.drawable.ic_marker, stringResource(R.string.tool_brush)) { state.selected = null; drawMode = true }
            }
        }
        if (textEditing) {
            // A new text object is added to the canvas only on done, so cancelling a new text
            // leaves nothing behind. An existing object is edited in place.
            StoryTextEditor(
                initial = editingText, canvasWidthPx = canvasW.floatValue.toInt(), pickColorAt = null,
                onCancel = { textEditing = false },
                onDone = { text, style, color, align, bg, stroke, size ->
                    val o = editingText ?: StoryTextObject().also { state.add(it) }
                    o.text = text; o.style = style; o.color = color; o.align = align
                    o.bgColor = bg; o.strokeColor = stroke; o.sizeFrac = size
                    textEditing = false
                },
            )
        }
    }
    // A notice hides itself after 2.5 s. A different notice restarts the timer because the key
    // changes. The same text set again while shown does not restart it.
    LaunchedEffect(notice.value) { if (notice.value != null) { kotlinx.coroutines.delay(2500); notice.value = null } }
    if (askSaveDraft) {
        // Dismissing the dialog closes without saving. A failed save keeps the composer open and
        // shows a notice instead.
        PelvevexConfirmDialog(
            title = stringResource(R.string.qstory_draft_save),
            message = stringResource(R.string.qstory_draft_hint),
            confirmText = stringResource(R.string.action_save),
            onConfirm = {
                askSaveDraft = false
                if (StoryDraft.save(ctx, state)) onClose() else notice.value = ctx.getString(R.string.notice_save_failed)
            },
            onDismiss = { askSaveDraft = false; onClose() },
        )
    }
}

/** Drawing tools: brushes, width, colour, fill and done. */
@Composable
internal fun QStoryDrawPanel(
    selected: StoryDrawingObject,
    brush: StoryBrush, onBrush: (StoryBrush) -> Unit,
    color: Int, onColor: (Int) -> Unit,
    width: Float, onWidth: (Float) -> Unit,
    onStrokeFinished: () -> Unit,
    onDrawMode: () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        Row(Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(12.dp)) {
            // The palette icon calls onStrokeFinished and the check icon calls onDrawMode.
            QStoryIcon(R.drawable.ic_palette_outline, stringResource(R.string.tool_plate), onClick = onStrokeFinished)
            QStoryIcon(R.drawable.ic_check, stringResource(R.string.action_done), onClick = onDrawMode)
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(bottom = 12.dp)) {
            // Here QPalette stays collapsed, and its requests to expand are ignored.
            Slider(value = width, onValueChange = onWidth, valueRange = 0.004f..0.05f, modifier = Modifier.padding(horizontal = 24.dp))
            QPalette(selected = color, onColor = onColor, expanded = false, onExpandedChange = {})
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // One chip per StoryBrush entry, in declaration order. The selected brush is drawn
                // white with black text.
                StoryBrush.entries.forEach { b ->
                    Text(
                        stringResource(b.titleRes), color = if (b == brush) Color.Black else Color.White, fontSize = 13.sp,
                        modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(if (b == brush) Color.White else Color.Black.copy(alpha = 0.35f))
                            .clickable { onBrush(b) }.padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
        }
    }
}

/** The expanded brush palette over the draw toolbar. */
@Composable
internal fun QStoryPalettePanel(color: Int, onColor: (Int) -> Unit, onDismiss: () -> Unit) {
    // A tap on the dimmed area dismisses the panel. When QPalette collapses itself it also
    // dismisses, because only a change to false reaches onDismiss.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable(onClick = onDismiss), contentAlignment = Alignment.BottomCenter) {
        QPalette(selected = color, onColor = onColor, expanded = true, onExpandedChange = { if (!it) onDismiss() },
            modifier = Modifier.fillMaxWidth().wrapContentHeight().navigationBarsPadding())
    }
}

/** Reads the source size (and a first frame and the duration of a video) of a canvas object. */
internal suspend fun loadMedia(ctx: Context, o: StoryMediaObject) {
    // All decoding runs on IO inside runCatching. A thrown exception returns early and leaves the
    // object untouched. An image stream that cannot be opened throws nothing, so it still writes a
    // null bitmap and a 0 x 0 size.
    val r = withContext(Dispatchers.IO) {
        runCatching {
            if (o.isVideo) {
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(ctx, o.uri)
                    // Missing or non-numeric metadata counts as 0.
                    fun key(k: Int) = mmr.extractMetadata(k)?.toIntOrNull() ?: 0
                    val rot = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    var w = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); var h = key(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    // Width and height swap for a 90 or 270 degree rotation, so the size matches
                    // how the video is shown. For example, 1920 x 1080 with rotation 90 becomes
                    // 1080 x 1920.
                    if (rot == 90 || rot == 270) { val t = w; w = h; h = t }
                    Triple(mmr.frameAtTime, w to h, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L)
                } finally { mmr.release() }
            } else {
                // The first pass reads only the bounds, with no pixels, so the sample size is
                // known before the real decode.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                ctx.contentResolver.openInputStream(o.uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                var sample = 1
                // Doubles the sample until the longer side divided by it is at most 2048. For a
                // 5000 px side, 5000/1 and 5000/2 = 2500 are too large, and 5000/4 = 1250 stops at
                // 4. Unknown bounds are -1, so the loop never runs.
                while (maxOf(opts.outWidth, opts.outHeight) / sample > 2048) sample *= 2
                val bmp = ctx.contentResolver.openInputStream(o.uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                }
                // The size comes from the decoded bitmap, so it already reflects the sample. A
                // null bitmap gives 0 x 0.
                Triple(bmp, (bmp?.width ?: 0) to (bmp?.height ?: 0), 0L)
            }
        }.getOrNull()
    } ?: return
    // These fields are written after withContext returns, on the caller's dispatcher rather than
    // IO.
    o.bitmap = r.first
    // Only a video gets its trim, set from the duration in milliseconds, which is 0 when unknown.
    if (o.isVideo) o.initTrim(r.third)
    o.sourceWidth = r.second.first; o.sourceHeight = r.second.second
}
