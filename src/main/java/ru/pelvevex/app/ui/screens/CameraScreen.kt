/*
 * A full-screen CameraX capture screen. It asks for the camera permission, waits for a camera
 * provider, binds the preview together with still and video capture, and sends each shutter tap to
 * either a photo or a recording. All screen state lives in MutableState holders remembered in
 * CameraScreen and passed by reference to the top-level helpers and to CameraScreenState, so a
 * write from any helper recomposes the screen. Binding runs again when the provider arrives or the
 * lens flips, and zoom observation restarts for each newly bound camera. Photos and videos are
 * written to the cache directory and handed back as Uris.
 */
package ru.pelvevex.app.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import ru.pelvevex.app.R
import java.io.File

/** The camera screen's state accessors, shared by its fragments (binder, zoom, timer, dispose). */
object CameraScreenState {
    /**
     * Each accessor only reads or writes the value of the holder it is given and keeps no state of
     * its own, so one object serves every CameraScreen on screen.
     */
    fun getProvider(s: MutableState<ProcessCameraProvider?>) = s.value
    fun setProvider(s: MutableState<ProcessCameraProvider?>, v: ProcessCameraProvider?) { s.value = v }
    fun isLensFront(s: MutableState<Boolean>) = s.value
    fun getCamera(s: MutableState<Camera?>) = s.value
    fun setCamera(s: MutableState<Camera?>, v: Camera?) { s.value = v }
    fun getZoom(s: MutableState<Float>) = s.value
    fun setZoom(s: MutableState<Float>, v: Float) { s.value = v }
    fun setMaxZoom(s: MutableState<Float>, v: Float) { s.value = v }
    fun setLinear(s: MutableState<Float>, v: Float) { s.value = v }
    fun isSliding(s: MutableState<Boolean>) = s.value
    fun isRecording(s: MutableState<Boolean>) = s.value
    fun setSeconds(s: MutableState<Int>, v: Int) { s.value = v }
    fun getActiveRecording(s: MutableState<Recording?>) = s.value

    /** Clamps [target] to 1..max, stores it and asks the bound camera (if any) for it. */
    fun applyZoom(maxZoom: MutableState<Float>, zoom: MutableState<Float>, camera: MutableState<Camera?>, target: Float) {
        // The ceiling is raised to at least 1 so that coerceIn never gets a maximum below its
        // minimum, which would throw. With maxZoom 0.5, a target of 3 becomes 1. With maxZoom 5, a
        // target of 0.3 becomes 1 and a target of 7 becomes 5.
        val z = target.coerceIn(1f, maxZoom.value.coerceAtLeast(1f))
        // The state is stored before the camera call, so the chips and the slider follow at once
        // even when no camera is bound yet.
        zoom.value = z
        // runCatching only absorbs a throw from the call itself; the future that setZoomRatio
        // returns is not observed, so zoom keeps z whatever the camera does with it.
        runCatching { camera.value?.cameraControl?.setZoomRatio(z) }
    }
}

/**
 * A top-level alias of CameraScreenState.applyZoom, with the same clamping and the same camera
 * call.
 */
internal fun applyZoom(maxZoom: MutableState<Float>, zoom: MutableState<Float>, camera: MutableState<Camera?>, target: Float) =
    CameraScreenState.applyZoom(maxZoom, zoom, camera, target)

/** The zoom slider is held: the camera's zoom reports leave its value alone meanwhile. */
internal fun setSlidingState(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** Stores the slider's [v] (0..1) and asks the bound camera (if any) for that linear zoom. */
internal fun applyLinear(linear: MutableState<Float>, camera: MutableState<Camera?>, v: Float) {
    // The value is clamped before it is stored, so the slider state and setLinearZoom both see the
    // same in-range number; for example, 1.3 is stored as 1.
    linear.value = v.coerceIn(0f, 1f)
    runCatching { camera.value?.cameraControl?.setLinearZoom(linear.value) }
}

/**
 * These are plain setters; a change of the lens flag re-runs the binding effect in CameraScreen
 * that is keyed on it.
 */
internal fun setLensFront(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setVideoMode(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** Takes a JPEG into the cache; a failed capture is only logged. */
internal fun takePhoto(context: Context, imageCapture: ImageCapture, onPhoto: (Uri) -> Unit) {
    // The file is named after the current time in milliseconds and stays in cacheDir for whoever
    // receives the Uri.
    val f = File(context.cacheDir, "cam_${System.currentTimeMillis()}.jpg")
    // The callback runs on the main executor, so onPhoto may write Compose state directly.
    imageCapture.takePicture(
        ImageCapture.OutputFileOptions.Builder(f).build(), ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            // savedUri can be null for file output, so the Uri of the file that was asked for
            // serves in its place.
            override fun onImageSaved(r: ImageCapture.OutputFileResults) = onPhoto(r.savedUri ?: Uri.fromFile(f))
            // On failure onPhoto is not called, so the screen stays open and the user can try
            // again.
            override fun onError(e: ImageCaptureException) { Log.w("PelveVex/camera", "photo failed", e) }
        },
    )
}

/** Records an MP4 into the cache (with sound when the microphone is allowed); [onVideo] gets it once finalized. */
@SuppressLint("MissingPermission")
internal fun startVideo(
    context: Context, videoCapture: VideoCapture<Recorder>, seconds: MutableState<Int>, recording: MutableState<Boolean>,
    onVideo: (Uri) -> Unit, activeRec: MutableState<Recording?>,
) {
    val f = File(context.cacheDir, "cam_${System.currentTimeMillis()}.mp4")
    // The counter is reset before the start, so the red timer begins at 0:00 for each recording.
    seconds.value = 0
    // Without the RECORD_AUDIO grant the video is recorded silently rather than refused; the lint
    // suppression above covers this conditional audio.
    val mic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    // A throw from prepareRecording or start becomes null here, and that null is what the last
    // line uses to decide whether a recording is running.
    activeRec.value = runCatching {
        videoCapture.output.prepareRecording(context, FileOutputOptions.Builder(f).build())
            .apply { if (mic) withAudioEnabled() }
            .start(ContextCompat.getMainExecutor(context)) { ev ->
                if (ev is VideoRecordEvent.Finalize) {
                    // Finalize comes after a stop and also after an error, and both flags are
                    // cleared in each case so the shutter and the timer go idle.
                    recording.value = false; activeRec.value = null
                    // A recording that finalized with an error delivers nothing. An output Uri
                    // equal to Uri.EMPTY falls back to the file's own Uri.
                    if (!ev.hasError()) onVideo(ev.outputResults.outputUri.takeIf { it != Uri.EMPTY } ?: Uri.fromFile(f))
                }
            }
    }.getOrNull()
    // The flag is true only when start returned a Recording, so a failed start never shows the
    // timer.
    recording.value = activeRec.value != null
}

/**
 * Stopping is asynchronous: the flag drops at once so the timer stops, while the file arrives
 * later through the Finalize event set up in startVideo.
 */
internal fun stopVideo(activeRec: MutableState<Recording?>, recording: MutableState<Boolean>) {
    // runCatching absorbs a throw from stopping a recording that has already ended; with no active
    // recording nothing is called.
    runCatching { activeRec.value?.stop() }
    recording.value = false
}

/**
 * Full-screen CameraX camera: tap the shutter for a photo ([onCaptured]); in video mode it starts
 * and stops a recording, whose file goes to [onFailed] (callers that need a photo treat it as a
 * failure). Pinch or the 1×/2×/3× chips zoom; the lens can be switched.
 */
@Composable
fun CameraScreen(onDismiss: () -> Unit, onCaptured: (Uri) -> Unit, onFailed: (Uri) -> Unit) {
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The holder is seeded from the current grant, so the request below is skipped when access was
    // given earlier.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }
    // The result of the request writes granted, which restarts the provider effect keyed on it.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    // The Unit key makes this run once per entry into composition, so a refusal is not asked again
    // while the screen stays open.
    LaunchedEffect(Unit) { if (!granted) launcher.launch(Manifest.permission.CAMERA) }
    val provider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val lensFront = remember { mutableStateOf(false) }
    val camera = remember { mutableStateOf<Camera?>(null) }
    // 5 is the ceiling applyZoom uses until something writes the camera's own maximum into this
    // holder.
    val maxZoom = remember { mutableStateOf(5f) }
    val zoom = remember { mutableStateOf(1f) }
    // A linear value of 0 is the slider's left end.
    val linear = remember { mutableStateOf(0f) }
    val sliding = remember { mutableStateOf(false) }
    val videoMode = remember { mutableStateOf(false) }
    val recording = remember { mutableStateOf(false) }
    val activeRec = remember { mutableStateOf<Recording?>(null) }
    val seconds = remember { mutableStateOf(0) }
    // The view and the two use cases are created once and handed to every rebind, so switching the
    // lens reuses them.
    val previewView = remember { PreviewView(ctx) }
    val imageCapture = remember { ImageCapture.Builder().build() }
    val videoCapture = remember { VideoCapture.withOutput(Recorder.Builder().build()) }
    // Without a camera (or CameraX) the provider never arrives and the screen stays on its dark preview.
    LaunchedEffect(granted) { if (granted) runCatching { CameraProviderInit(ctx, provider).start() } }
    // The effect is keyed on the provider and the lens, so it binds when the provider first
    // arrives and again on each lens switch.
    LaunchedEffect(provider.value, lensFront.value) {
        CameraBinder(lifecycleOwner, imageCapture, videoCapture, provider, lensFront, previewView, camera, maxZoom, zoom, linear).bind()
    }
    // The camera.value key disposes the observer of the previous camera and attaches a new one to
    // each bound camera.
    DisposableEffect(camera.value) { CameraZoomObserver(lifecycleOwner, camera, zoom, maxZoom, sliding, linear)(this) }
    // The Unit key means its dispose half runs only when the screen leaves composition.
    DisposableEffect(Unit) { RecordingDisposeEffect(activeRec, provider)(this) }
    // The effect is keyed on the recording flag, so the timer coroutine restarts when a recording
    // starts and again when it ends.
    LaunchedEffect(recording.value) { RecordingTimer(recording, seconds).tick() }
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black).eatTouches()) {
        // The constant key keeps one gesture coroutine for the life of the preview. It holds the
        // same state holders, so nothing is lost to recomposition.
        if (granted) AndroidView({ previewView }, Modifier.fillMaxSize().pointerInput(Unit) { CameraZoomGesture(zoom, maxZoom, camera).detect(this) })
        else Text(stringResource(R.string.cam_need_access), Modifier.align(Alignment.Center), color = Color.White)
        Icon(
            painterResource(R.drawable.ic_close), stringResource(R.string.action_back),
            Modifier.statusBarsPadding().padding(14.dp).size(26.dp).clickable(onClick = onDismiss), tint = Color.White,
        )
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(bottom = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Seconds are shown as minutes and two-digit seconds; for example, 75 shows as 1:15.
            if (recording.value) Text("%d:%02d".format(seconds.value / 60, seconds.value % 60), color = Color.Red, fontSize = 15.sp)
            // The slider's position is the stored linear value. The sliding flag handed to its two
            // handlers is the one described at setSlidingState.
            Slider(linear.value, SlidingLinearChange(sliding, linear, camera), Modifier.fillMaxWidth(0.7f), onValueChangeFinished = SlidingEnd(sliding))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // A chip is yellow when the zoom truncates to its number. A zoom of 2.7 lights 2×,
                // and a zoom of 3.9 lights 3×.
                listOf(ZoomTo1Action(maxZoom, zoom, camera) to 1, ZoomTo2Action(maxZoom, zoom, camera) to 2, ZoomTo3Action(maxZoom, zoom, camera) to 3)
                    .forEach { (act, k) -> Text("${k}×", color = if (zoom.value.toInt() == k) Color.Yellow else Color.White, modifier = Modifier.clickable(onClick = act).padding(8.dp)) }
            }
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
                // The yellow label marks the mode now active; the two labels are mirror images of
                // each other.
                Text(stringResource(R.string.kind_photo), color = if (videoMode.value) Color.White else Color.Yellow, modifier = Modifier.clickable(onClick = SetPhotoMode(videoMode)))
                Box(
                    Modifier.size(72.dp).clip(CircleShape).border(4.dp, Color.White, CircleShape).padding(8.dp).clip(CircleShape)
                        .background(if (videoMode.value) Color.Red else Color.White)
                        .clickable(onClick = CaptureAction(videoMode, recording, activeRec, ctx, videoCapture, seconds, onFailed, imageCapture, onCaptured)),
                )
                Text(stringResource(R.string.kind_video), color = if (videoMode.value) Color.Yellow else Color.White, modifier = Modifier.clickable(onClick = SetVideoMode(videoMode)))
                // Toggling the lens flag is all it takes to rebind, through the effect keyed on
                // lensFront.
                Icon(painterResource(R.drawable.ic_rotate), stringResource(R.string.cam_switch), Modifier.size(28.dp).clickable(onClick = ToggleLensFront(lensFront)), tint = Color.White)
            }
        }
    }
}
