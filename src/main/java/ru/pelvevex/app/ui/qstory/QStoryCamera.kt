/*
 * Runs a full-screen CameraX capture screen with three use cases: preview, photo and video. They
 * are bound to the lifecycle once the camera provider arrives, and bound again whenever the lens
 * changes. A tap on the shutter saves a JPEG to the cache directory. A long press records an MP4
 * that stops on release, on back, or after MAX_RECORD_SEC through a polling effect. Both paths
 * report the file Uri through onCaptured, with the flag true for video. activeRecording,
 * providerRef and cameraRef hold the running recording, the provider and the bound camera;
 * disposal stops the recording and unbinds the camera.
 */
package ru.pelvevex.app.ui.qstory

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Полноэкранная камера внутри QStory: тап — фото, удержание — видео (до MAX_RECORD_SEC).
 * CameraX: Preview + ImageCapture + VideoCapture (Recorder).
 */

private const val MAX_RECORD_SEC = 15 // максимальная длина видео, сек

/**
 * Builds the onDispose result for the DisposableEffect in QStoryCamera. The active recording is
 * stopped first and all use cases are unbound after it, so the camera is released when the screen
 * leaves composition. stop() is wrapped in runCatching so that a failure there still lets
 * unbindAll run.
 */
private fun disposeCamera(
    scope: DisposableEffectScope,
    activeRec: MutableState<Recording?>,
    provider: MutableState<ProcessCameraProvider?>,
): DisposableEffectResult = scope.onDispose {
    runCatching { activeRec.value?.stop() }
    // When the provider future has not completed yet, providerRef is null and there is nothing to
    // unbind.
    provider.value?.unbindAll()
}

/**
 * Sums the vertical drag of one gesture, where a negative dy means upward movement. The gallery
 * opens only at drag end, and only if the total upward travel exceeds QStoryScreen.SWIPE_UP_PX.
 * For example, moves of -60 and -80 give -140, which opens the gallery when the threshold is below
 * 140.
 */
private fun Modifier.swipeToOpenGallery(
    openGallery: () -> Unit,
): Modifier =
    pointerInput(Unit) {
        // свайп вверх → галерея
        var dragY = 0f
        // onDragStart resets dragY, so each gesture is measured on its own and movement does not
        // carry over from an earlier drag.
        detectVerticalDragGestures(
            onDragStart = { dragY = 0f },
            onDragEnd = {
                if (dragY < -QStoryScreen.SWIPE_UP_PX) {
                    openGallery()
                }
            },
            onVerticalDrag = { _, dy -> dragY += dy },
        )
    }

/** Круглая 48dp-кнопка с иконкой; белая подложка — активное состояние. */
@Composable
private fun CamIcon(icon: Int, desc: String, active: Boolean = false, onClick: () -> Unit) {
    // A remembered interaction source is used together with indication = null, so a tap gives no
    // ripple. The white background alone shows the active state.
    val src = remember { MutableInteractionSource() }
    Box(
        Modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(if (active) Color.White else Color.Transparent)
            .clickable(interactionSource = src, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painterResource(icon),
            desc,
            tint = if (active) Color.Black else Color.White,
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * @param onCaptured Uri снятого файла и признак видео.
 * @param onOpenGallery открыть галерею (свайп вверх или тап по миниатюре).
 */
@Composable
fun QStoryCamera(onClose: () -> Unit, onCaptured: (Uri, Boolean) -> Unit, onOpenGallery: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val haptic = LocalHapticFeedback.current

    var lensFront by remember { mutableStateOf(false) } // false = тыловая
    var flashOn by remember { mutableStateOf(false) }
    // Set true by startRecording and set false only when the Finalize event arrives. It drives the
    // stop square, hides the hint, blocks close and lens flip, and keys the progress loop.
    var recording by remember { mutableStateOf(false) }
    var recordProgress by remember { mutableStateOf(0f) } // 0..1
    // Последнее фото галереи — для миниатюры.
    var lastMedia by remember { mutableStateOf<Uri?>(null) }
    // Holds the running Recording so that finger release, back, timeout and disposal can all stop
    // it. stopRecording sets it to null. It is kept as a plain MutableState so it can be passed to
    // the helper functions.
    val activeRecording = remember { mutableStateOf<Recording?>(null) }

    // Created once and handed to the AndroidView factory. Each bind attaches its surfaceProvider
    // to a new Preview.
    val previewView = remember {
        PreviewView(context).apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }
    // The use cases are remembered, so a rebind after a lens flip reuses the same instances. The
    // flashMode set on imageCapture stays in effect across binds.
    val imageCapture = remember { ImageCapture.Builder().build() }
    // HD-качество видео с откатом не ниже SD.
    val videoCapture =
        remember {
            // Its Recorder is reached later through videoCapture.output in startRecording.
            VideoCapture.withOutput(
                Recorder.Builder()
                    .setQualitySelector(
                        QualitySelector.from(
                            Quality.HD,
                            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD),
                        ),
                    )
                    .build(),
            )
        }

    // Stays null until the ProcessCameraProvider future completes. The bind effect is keyed on
    // this value, so binding starts as soon as it is set.
    val providerRef = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // Holds the bound Camera for torch control. It is null before the first successful bind.
    val cameraRef = remember { mutableStateOf<Camera?>(null) }

    // While recording, back only stops the recording and the screen stays open; the Finalize event
    // then clears the recording flag. When not recording, back closes the screen.
    BackHandler { if (recording) runCatching { activeRecording.value?.stop() } else onClose() }

    LaunchedEffect(Unit) {
        val future = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor. If get() throws, providerRef stays null and no
        // binding takes place.
        future.addListener({ providerRef.value = runCatching { future.get() }.getOrNull() }, ContextCompat.getMainExecutor(context))
        // Runs once, in the same effect as the provider request. A null result leaves the
        // thumbnail slot showing the placeholder icon.
        lastMedia = newestGalleryItem(context)
    }

    // (Пере)привязка камеры при смене линзы.
    LaunchedEffect(providerRef.value, lensFront) {
        // Returns early until the provider is present. The effect runs again when the provider
        // arrives and on every lens toggle.
        val provider = providerRef.value ?: return@LaunchedEffect
        runCatching {
            // Everything is unbound first so the same remembered use cases can be bound again to
            // the newly selected lens.
            provider.unbindAll()
            val selector = if (lensFront) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            // A new Preview is built on each bind and connected to the shared previewView.
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // An exception from binding is absorbed by runCatching, and cameraRef then keeps its
            // previous value.
            cameraRef.value =
                provider.bindToLifecycle(lifecycleOwner, selector, preview, imageCapture, videoCapture)
        }
    }

    // Вспышка: фотовспышка + торч при видео (делегируем на камеру).
    LaunchedEffect(flashOn) {
        // The flash mode applies to later takePicture calls.
        imageCapture.flashMode =
            if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
        // The torch changes here only when flash is toggled during a recording. Turning the torch
        // on at the start of a recording is done in startRecording.
        runCatching { cameraRef.value?.cameraControl?.enableTorch(flashOn && recording) }
    }

    // Остановить запись и отпустить камеру при выходе.
    DisposableEffect(Unit) { disposeCamera(this, activeRecording, providerRef) }

    // Кольцо прогресса записи (до MAX_RECORD_SEC), потом авто-стоп.
    LaunchedEffect(recording) {
        // When recording ends, progress resets to 0, and the ringProgress > 0 check then hides the
        // arc.
        if (!recording) {
            recordProgress = 0f
            return@LaunchedEffect
        }
        // Elapsed time is measured from wall-clock time and checked every 50 ms. The effect is
        // cancelled and started again whenever recording changes.
        val start = System.currentTimeMillis()
        while (recording) {
            val sec = (System.currentTimeMillis() - start) / 1000f
            // For example, 7.5 s elapsed out of 15 gives 0.5. The coerce holds the value at 1 past
            // the limit.
            recordProgress = (sec / MAX_RECORD_SEC).coerceIn(0f, 1f)
            if (sec >= MAX_RECORD_SEC) {
                // A timeout only requests the stop. recording turns false later, when Finalize
                // arrives.
                stopRecording(activeRecording)
                break
            }
            delay(50)
        }
    }

    // Animates toward each new progress value over 60 ms with linear easing. This is a little
    // longer than the 50 ms polling step, so the arc moves continuously.
    val ringProgress by
        animateFloatAsState(targetValue = recordProgress, animationSpec = tween(60, easing = LinearEasing), label = "ring")

    // The swipe-to-gallery modifier sits on the root box, so an upward swipe anywhere on the
    // screen can open the gallery.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .swipeToOpenGallery(onOpenGallery),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory returns the remembered previewView, so the same view is shown across
        // recompositions.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())

        // тёмный градиент сверху под иконками
        Box(
            Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.45f), Color.Transparent))),
        )

        // ── Верхняя панель: закрыть | вспышка ──
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            CamIcon(R.drawable.ic_close, stringResource(R.string.action_close)) {
                // Close is ignored during a recording; only back can stop one.
                if (!recording) onClose()
            }
            Spacer(Modifier.weight(1f))
            CamIcon(R.drawable.ic_blink, stringResource(R.string.cam_flash), active = flashOn) { flashOn = !flashOn }
        }

        // Нижний тёмный градиент.
        Box(
            Modifier
                .fillMaxWidth()
                .height(200.dp)
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f)))),
        )

        // Thumbnail, shutter and lens flip sit in one row. The two weighted spacers split the
        // remaining width equally between them.
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = 28.dp, vertical = 26.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // ── Миниатюра последнего фото — открывает галерею ──
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(10.dp))
                    .background(Color.White.copy(alpha = 0.12f))
                    .clickable(onClick = onOpenGallery),
                contentAlignment = Alignment.Center,
            ) {
                // The value is copied to a local so the null check applies to the delegated state
                // value.
                val gi = lastMedia
                if (gi != null) {
                    AsyncImage(
                        model = gi, contentDescription = stringResource(R.string.attach_gallery),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        painterResource(R.drawable.ic_image),
                        stringResource(R.string.attach_gallery),
                        tint = Color.White, modifier = Modifier.size(20.dp),
                    )
                }
            }

            Spacer(Modifier.weight(1f))

            // ── Центр: затвор с кольцом прогресса записи; тап — фото, удержание — видео ──
            Box(
                Modifier
                    .size(84.dp)
                    .pointerInput(Unit) {
                        // onPress runs for every press. It waits for release or cancel and then
                        // stops the recording if one is running, so lifting the finger after a
                        // long press ends the video. On a short tap recording is false, so only
                        // onTap acts. torchOn takes flashOn at the moment of the long press, and
                        // torch reads cameraRef when called.
                        detectTapGestures(
                            onTap = { if (!recording) takePhoto(context, haptic, imageCapture, onCaptured) },
                            onLongPress = {
                                startRecording(
                                    context,
                                    videoCapture,
                                    haptic,
                                    recording = { v -> recording = v },
                                    progress = { p -> recordProgress = p },
                                    torchOn = flashOn,
                                    torch = { cameraRef.value },
                                    onCaptured,
                                    activeRecording,
                                )
                            },
                            onPress = {
                                tryAwaitRelease()
                                if (recording) stopRecording(activeRecording)
                            },
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The ring is inset by half the stroke width so the stroke is not clipped. For an
                // 84 dp box and a 4 dp stroke, the radius is 42 − 2 = 40 dp.
                Canvas(Modifier.fillMaxSize()) {
                    val ringW = 4.dp.toPx()
                    val inset = ringW / 2f
                    // белое кольцо кнопки съёмки
                    drawCircle(
                        Color.White.copy(alpha = 0.9f),
                        radius = size.minDimension / 2f - inset,
                        style = Stroke(ringW),
                    )
                    // The arc starts at -90°, the top, and sweeps clockwise by 360·progress; 0.5
                    // gives 180°. It uses the same inset as the white ring.
                    if (ringProgress > 0f) {
                        drawArc(
                            brush = PelvevexTokens.brandGradient,
                            startAngle = -90f,
                            sweepAngle = 360f * ringProgress,
                            useCenter = false,
                            topLeft = Offset(inset, inset),
                            size = Size(size.width - ringW, size.height - ringW),
                            style = Stroke(ringW, cap = StrokeCap.Round),
                        )
                    }
                }
                // внутреннее ядро: круг в покое; в записи — красный «стоп»-квадрат
                Box(
                    Modifier
                        .size(if (recording) 32.dp else 64.dp)
                        .clip(if (recording) RoundedCornerShape(8.dp) else CircleShape)
                        .background(if (recording) Color(0xFFFF4D6D) else Color.White),
                )
            }

            Spacer(Modifier.weight(1f))

            // ── Переворот камеры ──
            CamIcon(R.drawable.ic_rotate, stringResource(R.string.cam_switch)) {
                // The lens cannot change during a recording.
                if (!recording) lensFront = !lensFront
            }
        }

        // Подсказка внизу — только вне записи.
        if (!recording) {
            Text(
                stringResource(R.string.cam_hint),
                color = Color.White.copy(alpha = 0.75f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier =
                    Modifier.align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 6.dp),
            )
        }
    }
}

/**
 * The video goes to a cache file named with the current millis. Audio is enabled only when
 * RECORD_AUDIO is granted; otherwise the video is silent. The recording flag, the progress reset
 * and the haptic feedback come before start(). The returned Recording is stored in activeRecording
 * so stopRecording can end it. The event listener runs on the main executor and reacts only to
 * Finalize: it clears the flag, turns the torch off and reports the file with the video flag.
 */
@SuppressLint("MissingPermission") // RECORD_AUDIO проверяем ниже, запись без звука тоже ок
private fun startRecording(
    context: Context,
    videoCapture: VideoCapture<Recorder>,
    haptic: HapticFeedback,
    recording: (Boolean) -> Unit,
    progress: (Float) -> Unit,
    torchOn: Boolean,
    torch: () -> Camera?,
    onCaptured: (Uri, Boolean) -> Unit,
    activeRecording: MutableState<Recording?>,
) {
    val file = File(context.cacheDir, "story_${System.currentTimeMillis()}.mp4")
    val recorder = videoCapture.output
    var pending =
        recorder.prepareRecording(context, FileOutputOptions.Builder(file).build())
    val hasAudio =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    // withAudioEnabled returns a new pending recording, so the result is assigned back to pending.
    if (hasAudio) pending = pending.withAudioEnabled()

    recording(true)
    progress(0f)
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // The torch is turned on only when flash was on at the long press; a missing camera or a
    // failure is absorbed.
    runCatching { if (torchOn) torch()?.cameraControl?.enableTorch(true) }

    activeRecording.value =
        pending.start(ContextCompat.getMainExecutor(context)) { ev ->
            if (ev is VideoRecordEvent.Finalize) {
                recording(false)
                runCatching { torch()?.cameraControl?.enableTorch(false) }
                // If the finalize event reports an error, the flag and torch are still reset, but
                // onCaptured is not called.
                if (!ev.hasError()) {
                    onCaptured(Uri.fromFile(file), true)
                }
            }
        }
}

/**
 * Stop errors are absorbed. Clearing the reference means later stop calls do nothing, for example
 * a finger release after a timeout stop. The Finalize event from startRecording still arrives
 * afterwards.
 */
internal fun stopRecording(activeRecording: MutableState<Recording?>) {
    runCatching { activeRecording.value?.stop() }
    activeRecording.value = null
}

internal fun takePhoto(
    context: Context,
    haptic: HapticFeedback,
    imageCapture: ImageCapture,
    onCaptured: (Uri, Boolean) -> Unit,
) {
    // The JPEG is written to the cache directory under a millis-based name, like the video files.
    val file = File(context.cacheDir, "story_${System.currentTimeMillis()}.jpg")
    // Фотовспышку делает ImageCapture.flashMode; торч включается только на время записи видео.
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    val options = ImageCapture.OutputFileOptions.Builder(file).build()
    // Capture runs asynchronously. Callbacks run on the main executor, and only a successful save
    // reaches onCaptured, with the video flag false.
    imageCapture.takePicture(
        options,
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(results: ImageCapture.OutputFileResults) {
                onCaptured(Uri.fromFile(file), false)
            }

            // ошибка съёмки игнорируется
            override fun onError(exception: ImageCaptureException) {}
        },
    )
}

/** Uri последнего добавленного фото галереи или null. */
private fun newestGalleryItem(ctx: Context): Uri? {
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    // Only _ID is requested and the content Uri is rebuilt from it. A null cursor yields null
    // through the safe call, and so does an empty table when moveToFirst fails.
    return try {
        // Rows are sorted newest first by DATE_ADDED, and only the first row,
        // the newest, is read.
        ctx.contentResolver.query(collection, arrayOf(MediaStore.Images.Media._ID), null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { c ->
            if (c.moveToFirst()) ContentUris.withAppendedId(collection, c.getLong(0)) else null
        }
    } catch (e: Exception) {
        // Any query exception, such as one from missing read access, yields null, and the
        // thumbnail then falls back to the icon.
        null
    }
}
