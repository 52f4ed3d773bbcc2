package ru.pelvevex.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.UploadScope
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** The media side of a conversation: sticker/emoji panel and export, with their dialogs. */
internal class ChatMedia(val vm: ChatViewModel, val isGroup: Boolean, val name: String, val toast: MutableState<String?>) {
    val showEmoji = mutableStateOf(false)
    /** The sticker pack the panel opens on ("show in stickers"); each request steps the nonce. */
    val stickerFocusPack = mutableStateOf<String?>(null)
    val stickerFocusNonce = mutableStateOf(0)
    val exportPick = mutableStateOf(false)
    val exporting = mutableStateOf(false)
    val exportDone = mutableStateOf<ExportResult?>(null)
    /** The photo open in the viewer. */
    val viewer = mutableStateOf<Msg?>(null)
    /** An album open in the viewer: its items and the one shown first. */
    val albumViewer = mutableStateOf<Pair<List<Msg>, Int>?>(null)
    /** The video open in the full-screen player. */
    val video = mutableStateOf<Msg?>(null)
    /** Picked photos and videos (uri, isVideo) in the preview before sending. */
    val preview = mutableStateOf<List<Pair<String, Boolean>>?>(null)
    /** The album (or single photo) open in the post editor. */
    val editAlbum = mutableStateOf<List<Msg>?>(null)
    /** The in-app gallery and camera of the attach menu. */
    val gallery = mutableStateOf(false)
    val camera = mutableStateOf(false)
    /** The preview's add tile: the gallery's cap (0: not adding) and the picks on their way into the open preview. */
    val addMax = mutableStateOf(0)
    val pendingAdd = mutableStateOf<List<Pair<String, Boolean>>>(emptyList())
    val addMore: (Int) -> Unit = { addMax.value = it; gallery.value = true }
    val addConsumed: () -> Unit = { pendingAdd.value = emptyList() }
    /** The content screen (photos, videos, files… by tab) and the ids selected in it. */
    val content = mutableStateOf(false)
    val contentSelected = mutableStateListOf<Int>()
    /** The record button's mode: video note instead of voice. */
    val videoMode = mutableStateOf(false)
    /** Swiped up while recording: it goes on without the finger, a tap on the button sends it. */
    val locked = mutableStateOf(false)
    val recorder = mutableStateOf<MediaRecorder?>(null)
    val videoCtl by lazy { VideoNoteController(vm.ctx) }
    private var voiceFile: File? = null
    private var voiceStart = 0L

    /** Starts recording the microphone into a file in the cache. */
    fun startVoice() {
        val ctx = vm.ctx
        val f = File(ctx.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        val r = (if (Build.VERSION.SDK_INT >= 31) MediaRecorder(ctx) else @Suppress("DEPRECATION") MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(f.absolutePath)
        }
        if (runCatching { r.prepare(); r.start() }.isFailure) { r.release(); toast.value = ctx.getString(R.string.rec_not_recorded); return }
        voiceFile = f; voiceStart = System.currentTimeMillis(); recorder.value = r
    }

    /** Stops the voice recording; [send] hands the file to sendVoice, otherwise it is deleted. */
    fun stopVoice(send: Boolean) {
        val r = recorder.value ?: return
        recorder.value = null
        val stopped = runCatching { r.stop() }.isSuccess
        r.release()
        val f = voiceFile ?: return
        if (send && stopped && f.length() > 0) vm.sendVoice(f, ((System.currentTimeMillis() - voiceStart) / 1000).toInt().coerceAtLeast(1))
        else { f.delete(); if (send) toast.value = vm.ctx.getString(R.string.rec_not_recorded) }
    }
}

/**
 * The record button: a tap switches voice ⇄ video note, press and hold records, a swipe left
 * cancels, a swipe up locks (a tap then sends). Voice goes out through sendVoice, a note through
 * sendFile as a video note.
 */
@Composable
internal fun ChatRecordButton(m: ChatMedia) {
    val ctx = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val perms = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    DisposableEffect(m) { RecorderDisposable(this, m.recorder, m.videoCtl) }
    val start = {
        val needed = listOf(Manifest.permission.RECORD_AUDIO) + if (m.videoMode.value) listOf(Manifest.permission.CAMERA) else emptyList()
        if (needed.any { ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED }) perms.launch(needed.toTypedArray())
        else if (m.videoMode.value) m.videoCtl.begin(owner) { uri -> m.vm.sendFile(uri, videoNote = true) }
        else m.startVoice()
    }
    val stop = { send: Boolean ->
        m.locked.value = false
        if (!m.videoMode.value) m.stopVoice(send) else if (send) m.videoCtl.send() else m.videoCtl.cancel()
    }
    val recording = m.recorder.value != null || m.videoCtl.active
    Icon(
        painterResource(if (m.videoMode.value) R.drawable.ic_videocam else R.drawable.ic_mic), stringResource(R.string.cd_record),
        Modifier.size(48.dp).pointerInput(m) {
            recordGestures(
                onToggleRecordMode = { if (m.locked.value) stop(true) else m.videoMode.value = !m.videoMode.value },
                onRecordStart = start,
                onRecordCancel = { stop(false) },
                onRecordLock = { m.locked.value = true; m.videoCtl.locked = true },
                onRecordStop = { send -> if (!m.locked.value) stop(send) },
            )
        }.padding(12.dp),
        tint = if (recording) MaterialTheme.colorScheme.error else LocalPelvevexColors.current.textSecondary,
    )
}

/** Photos and videos picked for one album at most. */
private const val ALBUM_MAX = 10

/** The attach menu: the in-app gallery, the camera, or any file through the system picker ([onFiles]). */
private val ATTACH = listOf(
    Attach(R.drawable.ic_image, R.string.attach_gallery), Attach(R.drawable.ic_camera, R.string.attach_camera), Attach(R.drawable.ic_file, R.string.attach_files),
)

@Composable
internal fun ChatAttachButton(m: ChatMedia, onFiles: () -> Unit) {
    val open = remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open.value = true }) {
            Icon(painterResource(R.drawable.ic_file), stringResource(R.string.cd_attachments), tint = LocalPelvevexColors.current.textSecondary)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            ATTACH.forEach { a ->
                MsgMenuItem(stringResource(a.labelRes), a.icon) {
                    open.value = false
                    when (a.labelRes) {
                        R.string.attach_gallery -> m.gallery.value = true
                        R.string.attach_camera -> m.camera.value = true
                        else -> onFiles()
                    }
                }
            }
        }
    }
}

@Composable
internal fun rememberChatMedia(vm: ChatViewModel, isGroup: Boolean, name: String, toast: MutableState<String?>) =
    remember(vm) { ChatMedia(vm, isGroup, name, toast) }

/** Input-bar button that opens the emoji and sticker panel. */
@Composable
internal fun RowScope.ChatMediaButtons(m: ChatMedia) {
    IconButton(onClick = { m.showEmoji.value = !m.showEmoji.value }) {
        Icon(painterResource(R.drawable.ic_emoji), stringResource(R.string.cd_emoji), tint = LocalPelvevexColors.current.textSecondary)
    }
}

/** Emoji go into the input; a sticker is sent at once; a purchase result shows as a toast. */
@Composable
internal fun ChatMediaPanel(m: ChatMedia, input: RichFieldState) {
    if (m.showEmoji.value) EmojiPanel(
        height = 300.dp,
        onPick = InsertTextCallback(input),
        onBackspace = DeleteGraphemeCallback(input),
        onSticker = { m.vm.sendSticker(it) },
        onStickerNotice = { m.toast.value = it },
        stickerFocusPack = m.stickerFocusPack.value,
        stickerFocusNonce = m.stickerFocusNonce.value,
    )
}

/** The chat menu's export entry. */
@Composable
internal fun ChatMediaMenuItems(m: ChatMedia, menu: MutableState<Boolean>) {
    DropdownMenuItem(text = { Text(stringResource(R.string.chat_menu_media)) }, onClick = { menu.value = false; m.content.value = true })
    DropdownMenuItem(text = { Text(stringResource(R.string.chat_menu_export)) }, onClick = ExportMenuAction({ m.exportPick.value = true }, menu))
}

/** Export format choice, the finished export (open / share) and the download overlay. */
@Composable
internal fun ChatMediaOverlays(m: ChatMedia, onForward: (Msg) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ui = m.vm.state.collectAsState()
    if (m.exportPick.value) AlertDialog(
        onDismissRequest = { m.exportPick.value = false },
        title = { Text(stringResource(R.string.export_choose_format)) },
        text = {
            Column {
                listOf(ExportFormat.TXT to R.string.export_txt, ExportFormat.HTML to R.string.export_html, ExportFormat.PDF to R.string.export_pdf).forEach { (f, label) ->
                    TextButton(onClick = {
                        m.exportPick.value = false
                        scope.launch { runChatExport(ctx, m.isGroup, m.name, m.vm, f, m.exporting, m.toast, ui, m.exportDone) }
                    }) { Text(stringResource(label)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = { m.exportPick.value = false }) { Text(stringResource(R.string.action_cancel)) } },
    )
    m.exportDone.value?.let { res ->
        val dismiss = { m.exportDone.value = null }
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.export_saved_title)) },
            text = { Text(stringResource(R.string.export_saved_at, res.name)) },
            confirmButton = { TextButton(onClick = OpenExportResult(res, dismiss, ctx)) { Text(stringResource(R.string.action_open)) } },
            dismissButton = { TextButton(onClick = ShareExportResult(res, dismiss, ctx)) { Text(stringResource(R.string.export_share_file)) } },
        )
    }
    m.viewer.value?.let { PhotoViewer(it) { m.viewer.value = null } }
    m.albumViewer.value?.let { (items, start) -> AlbumGallery(items, start, { m.albumViewer.value = null }) { scope.launch { downloadMsg(ctx, it) } } }
    m.video.value?.let { v ->
        VideoPlayer(
            v.mediaUrl, v.senderName.ifBlank { m.name }, v.time, onDismiss = { m.video.value = null },
            onSave = { scope.launch { downloadMsg(ctx, v) } }, onForward = { m.video.value = null; onForward(v) },
            poster = v.poster, toast = DownloadCenter.result,
        )
    }
    if (m.videoCtl.active) VideoNoteOverlay(m.videoCtl)
    // Sent as one album: the caption goes on the first item, photos with their rotation baked in.
    m.preview.value?.let { items ->
        MediaPreviewScreen(items, editable = true, onDismiss = { m.preview.value = null }, onAddMore = m.addMore, pendingAdd = m.pendingAdd.value, onAddConsumed = m.addConsumed, onSend = { cap, list, rot ->
            m.preview.value = null
            val gid = if (list.size > 1) UUID.randomUUID().toString() else ""
            UploadScope.scope.launch { sendPhotos(list.map { Uri.parse(it.first) to it.second }, cap, m.vm, gid, ctx, rot.mapKeys { Uri.parse(it.key) }) }
        })
    }
    m.editAlbum.value?.let { msgs ->
        val gid = msgs.first().groupId
        val album = if (gid.isBlank()) msgs else m.vm.messages.filter { it.groupId == gid }
        MediaPreviewScreen(
            album.map { it.mediaUrl to (it.kind == MsgKind.VIDEO) }, initialCaption = album.first().caption, editable = true,
            sendLabel = stringResource(R.string.action_save), onDismiss = { m.editAlbum.value = null },
            onAddMore = m.addMore, pendingAdd = m.pendingAdd.value, onAddConsumed = m.addConsumed,
            onSend = { cap, list, rot ->
                m.editAlbum.value = null
                val post = ChatViewModelEditPost(album, list.map { Uri.parse(it.first) to it.second }, rot.mapKeys { Uri.parse(it.key) }, m.vm, m.vm.currentChatId(), cap)
                m.vm.viewModelScope.launch { post(this) }
            },
        )
    }
    // Picked or shot photos and videos open the preview, or go into the open one from its add tile;
    // the camera's video comes through onFailed.
    val picked: (List<Pair<String, Boolean>>) -> Unit = { if (m.addMax.value > 0) m.pendingAdd.value = it else m.preview.value = it; m.addMax.value = 0 }
    if (m.gallery.value) GalleryPickerScreen(m.addMax.value.takeIf { it > 0 } ?: ALBUM_MAX, { m.gallery.value = false; m.addMax.value = 0 }, { m.gallery.value = false; m.camera.value = true }) { list ->
        m.gallery.value = false
        picked(list.map { (uri, video) -> uri.toString() to video })
    }
    if (m.camera.value) CameraScreen(
        onDismiss = { m.camera.value = false; m.addMax.value = 0 },
        onCaptured = { m.camera.value = false; picked(listOf(it.toString() to false)) },
        onFailed = { m.camera.value = false; picked(listOf(it.toString() to true)) },
    )
    DownloadOverlay()
}

internal fun setAlbumViewer(albumViewer: MutableState<Pair<List<Msg>, Int>?>, value: Pair<List<Msg>, Int>?) { albumViewer.value = value }

/** An album in full screen, a page an item from [start]: close, the item's number, save the shown item, the caption. */
@Composable
private fun AlbumGallery(items: List<Msg>, start: Int, onDismiss: () -> Unit, onSave: (Msg) -> Unit) {
    val pager = rememberPagerState(initialPage = start, pageCount = AlbumGalleryPageCount(items))
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black).eatTouches()) {
        HorizontalPager(pager, Modifier.fillMaxSize()) { page -> AlbumGalleryPage(page, items, onDismiss, pager) }
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss) { Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_close), tint = Color.White) }
            Text("${pager.currentPage + 1} / ${items.size}", Modifier.weight(1f), color = Color.White, fontSize = 16.sp)
            IconButton(onClick = AlbumGallerySaveAction(onSave, items, pager)) {
                Icon(painterResource(R.drawable.ic_download), stringResource(R.string.action_save_to_gallery), tint = Color.White)
            }
        }
        val caption = items.first().caption
        if (caption.isNotBlank()) Text(caption, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(16.dp), color = Color.White, fontSize = 15.sp)
    }
}

/** Full-screen photo with its caption: save to the gallery (through DownloadCenter) or share. */
@Composable
private fun PhotoViewer(msg: Msg, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black).eatTouches()) {
        RemoteImage(msg.mediaUrl, Modifier.fillMaxSize(), targetPx = 1440, contentScale = ContentScale.Fit, contentDescription = stringResource(R.string.kind_photo), background = Color.Black)
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_close), tint = Color.White) }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { scope.launch { downloadMsg(ctx, msg) } }) {
                Icon(painterResource(R.drawable.ic_download), stringResource(R.string.action_save_to_gallery), tint = Color.White)
            }
            IconButton(onClick = { scope.launch { if (!shareImage(ctx, msg.mediaUrl)) DownloadCenter.finish(msg.id, false, ctx.getString(R.string.notice_failed)) } }) {
                Icon(painterResource(R.drawable.ic_forward), stringResource(R.string.action_share), tint = Color.White)
            }
        }
        if (msg.caption.isNotBlank()) Text(
            msg.caption, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(16.dp),
            color = Color.White, fontSize = 15.sp,
        )
    }
}
