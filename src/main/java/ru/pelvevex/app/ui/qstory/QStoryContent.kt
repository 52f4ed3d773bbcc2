/*
 * Builds the story editor screen: a black full-screen root that measures its own size, reports the
 * canvas size in pixels to the caller and draws the scene, then stacks animated overlays on top of
 * it. Which overlays show is decided only by the flags passed in (drawMode, paletteOpen,
 * publishing, textEditing) and by state.active and state.selected. Nothing is remembered here:
 * every change goes back out through a callback. Children are drawn in the order they are
 * declared, so later overlays cover earlier ones, and the fly animation, the saving banner and the
 * notice cover the whole editor.
 */
package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.screens.SaveFlyAnimation
import ru.pelvevex.app.ui.screens.eatTouches

/**
 * Every input is hoisted to the caller. While the caller's livePoints list is not empty, the draw
 * toolbar is hidden.
 */
@Composable
fun QStoryContent(
    state: StoryCanvasState,
    drawing: StoryDrawingObject,
    publishing: Boolean,
    preparing: Boolean = false,
    textEditing: Boolean = false,
    drawMode: Boolean,
    onDrawMode: (Boolean) -> Unit,
    paletteOpen: Boolean,
    onPaletteOpen: (Boolean) -> Unit,
    brush: StoryBrush,
    onBrush: (StoryBrush) -> Unit,
    brushColor: Int,
    onBrushColor: (Int) -> Unit,
    brushWidth: Float,
    onBrushWidth: (Float) -> Unit,
    livePoints: SnapshotStateList<Offset>,
    closeFriendsOnly: Boolean,
    onCloseFriendsOnly: (Boolean) -> Unit,
    notice: String?,
    saving: Boolean,
    flyFrame: Bitmap?,
    onFlyDone: () -> Unit,
    onCanvasSize: (Float, Float) -> Unit,
    onEditText: (StoryTextObject) -> Unit,
    onAddText: () -> Unit,
    onOpenPicker: () -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
    onMinimize: () -> Unit,
    onPublish: () -> Unit,
    onManageCloseFriends: () -> Unit,
) {
    // Converts dp to pixels for the canvas size and for the top of the delete zone.
    val density = LocalDensity.current
    // Only the fly animation, the saving banner and the notice are declared after the
    // BoxWithConstraints, so they are drawn above every editor overlay.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Поглощает касания по фону.
        Box(Modifier.matchParentSize().eatTouches())

        // Gives maxWidth and maxHeight so the scene takes exactly the space this screen is given.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
        ) {
            // Размер канваса (= размер сцены) в пикселях.
            val canvasW = with(density) { maxWidth.toPx() }
            // Example: at density 3 and a height of 800dp, canvasH is 2400 and deleteZoneTop is
            // 2400 - 390 = 2010 pixels.
            val canvasH = with(density) { maxHeight.toPx() }
            // The same Size is passed to the handles as both canvasSize and screenSize, so here
            // scene and screen coordinates are the same.
            val canvasSize = Size(canvasW, canvasH)
            // Верхняя граница зоны удаления.
            val deleteZoneTop = canvasH - with(density) { 130.dp.toPx() }

            // Keyed on both dimensions, so onCanvasSize runs on first composition and again only
            // when the width or height changes, not on every recomposition.
            LaunchedEffect(canvasW, canvasH) { onCanvasSize(canvasW, canvasH) }

            // Сцена.
            QStoryCanvasView(
                state = state, canvasSize = canvasSize, trashTopPx = deleteZoneTop,
                drawMode = drawMode, drawing = drawing,
                brush = brush, brushColor = brushColor, brushWidth = brushWidth, livePoints = livePoints,
                onEditText = onEditText,
            )

            // Declared after the canvas, so while publishing it covers the scene and takes its
            // touches. The panels declared below it are still drawn above it.
            if (publishing) Box(Modifier.matchParentSize().eatTouches())

            // Рамка/хэндлы выбранного медиа.
            val selectedObject = state.selected
            // Handles appear only for a media object that is ready, and only when drawing, the
            // palette and publishing are all off. Text objects never get handles here.
            if (selectedObject is StoryMediaObject && selectedObject.ready &&
                !drawMode && !paletteOpen && !publishing
            ) {
                // Receives the state's current sceneScale as well as the pixel sizes.
                StoryObjectHandles(
                    state = state,
                    obj = selectedObject,
                    canvasSize = canvasSize,
                    screenSize = canvasSize,
                    sceneScale = state.sceneScale,
                )
            }

            // --- Верхняя панель ---
            val editMode = state.active == null && !drawMode && !paletteOpen && !publishing && !textEditing
            // Fades in over 160ms and out over 120ms, the same timings as the top bar and text
            // button. editMode is false whenever state.active is set or any mode flag is on.
            AnimatedVisibility(
                visible = editMode,
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { qStoryScrimOverlay(this) }

            // TopBarContent returns a function, which is called here with this scope,
            // currentComposer and 0. The other Content calls below follow the same pattern.
            AnimatedVisibility(
                visible = editMode, modifier = Modifier.align(Alignment.TopStart),
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { TopBarContent(state, onClose, onSave)(this, currentComposer, 0) }

            // Кнопка добавления текста.
            AnimatedVisibility(
                visible = editMode, modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 64.dp),
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { ToolColumnContent(onAddText)(this, currentComposer, 0) }

            // Переключатель режима канваса.
            AnimatedVisibility(
                visible = editMode && state.canvasMode, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 10.dp),
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { QStoryZoomControlsSlot(state) }

            // Свернуть — только во время публикации.
            AnimatedVisibility(
                visible = publishing, modifier = Modifier.align(Alignment.TopStart),
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { QStoryPublishBarSlot(onMinimize) }

            // --- Нижняя панель: «закрытые друзья» + опубликовать ---
            val bottomBar = (editMode || publishing) && !textEditing
            // Stays visible during publishing, unlike the top bar, but is hidden while text is
            // being edited. The lambda { it } makes it slide in and out by its own full height.
            AnimatedVisibility(
                visible = bottomBar, modifier = Modifier.align(Alignment.BottomStart),
                enter = fadeIn(tween(160)) + slideInVertically(tween(220, easing = FastOutSlowInEasing)) { it },
                exit = fadeOut(tween(120)) + slideOutVertically(tween(160)) { it },
            ) {
                // Receives both publishing and preparing, together with the publish, close-friends
                // toggle and manage callbacks.
                QStoryCloseFriendsSlot(
                    publishing = publishing,
                    closeFriendsOnly = closeFriendsOnly, state = state,
                    preparing = preparing,
                    onPublish = onPublish, onManageCloseFriends = onManageCloseFriends,
                    onCloseFriendsOnly = onCloseFriendsOnly,
                )
            }

            // --- Инструменты рисования ---
            if (drawMode) {
                // Пока рисуешь — тулбар скрыт.
                AnimatedVisibility(
                    visible = livePoints.isEmpty(),
                    enter = fadeIn(tween(160)), exit = fadeOut(tween(120)),
                ) { DrawPanelContent(drawing, brush, onBrush, brushColor, onBrushColor, brushWidth, onBrushWidth, state, onDrawMode)(this, currentComposer, 0) }
            }
            // Палитра рисования — поверх тулбара.
            if (paletteOpen) {
                // Declared after the draw toolbar so it is drawn above it. BrushColorChange and
                // PaletteCloseAction wrap onBrushColor and onPaletteOpen.
                QStoryPalettePanel(brushColor, BrushColorChange(onBrushColor), PaletteCloseAction(onPaletteOpen))
            }

            // --- Панель действий выбранного объекта ---
            // Только в обычном редакторе.
            val selected = state.selected
            // True only when editMode would be true and an object is also selected. Example: a
            // selected sticker with no active object and all flags off shows the panel.
            val objectPanel = selected != null &&
                state.active == null && !drawMode && !paletteOpen && !publishing && !textEditing
            // Sits 158dp above the navigation bar, higher than the media bar at 88dp, so the two
            // do not overlap.
            AnimatedVisibility(
                visible = objectPanel,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 158.dp),
                enter = fadeIn(tween(160)),
                exit = fadeOut(tween(120)),
            ) { SelectionActionsContent(selected, state)(this, currentComposer, 0) }

            // --- Нижняя панель действий с медиа: видео, добавить медиа ---
            val selectedVideo = (state.selected as? StoryMediaObject)?.takeIf { it.isVideo }
            // Its visibility matches editMode, but no object needs to be selected. selectedVideo
            // is null unless the selected media is a video, so a selected photo passes null.
            AnimatedVisibility(
                visible = state.active == null && !drawMode && !paletteOpen && !publishing && !textEditing,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(bottom = 88.dp),
                enter = fadeIn(tween(180)) +
                    slideInVertically(tween(200, easing = FastOutSlowInEasing)) { it },
                exit = fadeOut(tween(140)),
            ) { VideoOrObjectsBarContent(selectedVideo, state, onOpenPicker)(this, currentComposer, 0) }

            // --- Кнопка удаления ---
            AnimatedVisibility(
                visible = state.active?.deletable == true,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(tween(180)) + slideInVertically(tween(180, easing = FastOutSlowInEasing)) { it },
                exit = fadeOut(tween(140)),
            ) { TrashContent(state)(this, currentComposer, 0) }
        }

        // Shown only while flyFrame is not null. When the animation finishes, onDone calls
        // onFlyDone.
        flyFrame?.let { SaveFlyAnimation(it, onDone = onFlyDone) }

        // Плашка «сохраняем…» — поверх кадра, сверху по центру.
        if (saving) Box(
            Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 62.dp)
                .clip(RoundedCornerShape(20.dp)).background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner and the label are centred vertically in one row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A small 14dp white spinner with a 2dp stroke to match the 13sp label.
                CircularProgressIndicator(Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
                // Space between the spinner and the label.
                Spacer(Modifier.width(10.dp))
                // The label text is a string resource, so it follows the app's locale.
                Text(stringResource(R.string.story_saving), color = Color.White, fontSize = 13.sp)
            }
        }

        // Uses the same place and style as the saving banner, 62dp below the status bar. If both
        // are present, the notice is declared later and covers the banner.
        notice?.let {
            Text(
                it,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 62.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium,
            )
        }
    }
}
