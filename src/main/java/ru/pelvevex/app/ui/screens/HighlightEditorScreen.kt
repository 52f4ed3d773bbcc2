/*
 * Lets the user create a highlight from their own stories or edit an existing one, chosen by
 * whether `mode` yields a positive Edit id. On first composition a LaunchedEffect loads either all
 * of the user's stories or the highlight's current stories and title into Compose state. The grid
 * items, the header's Done action and the delete action read and write that shared state. `save`
 * and `deleteAll` run repository calls on the composition scope and share one `busy` flag. In Edit
 * mode a separate cover flow runs gallery or camera, then crop, then JPEG upload. Errors from
 * every flow are shown in one self-clearing banner.
 */
package ru.pelvevex.app.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryDto
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexTextField
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import java.io.ByteArrayOutputStream

/**
 * Создание / редактирование хайлайта: заголовок + выбор сторис.
 *
 *  • mode=New — заголовок + сетка ВСЕХ твоих сторис;
 *    нажал на плитку → добавлена/убрана (бейдж с номером), Готово → создать.
 *  • mode=Edit — заголовок + сетка ТЕКУЩИХ сторис хайлайта с крестиком у
 *    каждой (удалить из хайлайта), «Готово» — переименовать, «Удалить хайлайт».
 */
@Composable
fun HighlightEditorScreen(
    mode: HighlightEditor,
    onClose: () -> Unit,
    onSaved: () -> Unit,
) {
    BackHandler(onBack = onClose)
    val context = LocalContext.current
    val repository = remember { AuthRepository(context) }
    val scope = rememberCoroutineScope()
    // Any mode other than Edit gives 0, so New and an Edit with a non-positive id both take the
    // New paths below. For example, Edit(id = 42) gives 42 and New gives 0.
    val editId = (mode as? HighlightEditor.Edit)?.id ?: 0L

    var title by remember { mutableStateOf("") }
    // New: пул моих сторис; Edit: текущие сторис хайлайта. Обе — в `stories` для рендера.
    val storiesState = remember { mutableStateOf(listOf<StoryDto>()) }
    // The holder itself is kept so it can be passed to the grid items, which can then replace the
    // list, while this scope reads and writes through the delegate.
    var stories by storiesState
    // Только для New — точный порядок выбора (номер-бейдж).
    val picked = remember { ArrayList<Long>().toMutableStateList() }
    // Id сторис-обложки хайлайта (0 — не задана). Только для Edit.
    val coverIdState = remember { mutableStateOf(0L) }
    // Same split as `stories`: the grid items get the holder so a tile tap can change the cover
    // that `save` later compares against `loadedCoverId`.
    var coverId by coverIdState
    // The cover as loaded: a save sends the cover only once a tile has changed it.
    var loadedCoverId by remember { mutableStateOf(0L) }
    // Обложка хайлайта: пикер (галерея/камера) → кроп 1:1 → upload.
    // AvatarCropEditor открывается прямо с выбранного uri.
    var showCoverGallery by remember { mutableStateOf(false) }
    var showCoverCamera  by remember { mutableStateOf(false) }
    var coverCropUri     by remember { mutableStateOf<Uri?>(null) }
    var coverBusy by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // The holder is passed to grid items so they can report errors into the same banner.
    var error by errorState
    var confirmDeleteAll by remember { mutableStateOf(false) }

    // Keyed on `editId`, so the load runs once on entry and again only if the mode's id changes.
    // `loading` starts true so the grid is not shown before the first result.
    LaunchedEffect(editId) {
        loading = true
        if (editId <= 0L) {
            // New mode lists stories of the signed-in user, whose id comes from TokenStorage
            // rather than from `mode`.
            val me = TokenStorage.myPelvevexId(context)
            when (val r = repository.userStories(me)) {
                is ApiResult.Ok -> stories = r.data.stories
                is ApiResult.Err -> error = r.message
            }
            // The default title is set only after the request returns, and it is set on error too.
            // Anything typed while loading is kept.
            if (title.isEmpty()) title = context.getString(R.string.profile_highlights)
            // Cleared after both success and failure. After a failure `stories` stays empty, so
            // the empty-state text shows beneath the error banner.
            loading = false
        } else {
            when (val r = repository.highlightStories(editId)) {
                is ApiResult.Ok -> {
                    // The server title replaces anything typed during the load.
                    stories = r.data.stories; title = r.data.title
                    // Cover = первая сторис текущий, пока не выбрали другую.
                    coverId = stories.firstOrNull()?.id ?: 0L
                    // Recording the starting cover means `save` only calls setHighlightCover when
                    // a tile has changed `coverId`. An empty highlight gives 0 here, and a cover
                    // of 0 is never sent.
                    loadedCoverId = coverId
                    loading = false
                }
                is ApiResult.Err -> { error = r.message; loading = false }
            }
        }
    }

    // Creates in New mode, passing `picked` in tap order. In Edit mode it renames and may then set
    // the cover. It closes the screen only if the final call succeeds.
    fun save() {
        // Guards against a second launch from a tap that arrives before recomposition disables
        // Done.
        if (busy) return
        busy = true
        scope.launch {
            val out = if (editId <= 0L) {
                repository.createHighlight(title, picked.toList())
            } else {
                val r = repository.renameHighlight(editId, title)
                // Настроенная обложка — ещё один шаг после успешного rename.
                if (r is ApiResult.Ok && coverId > 0L && coverId != loadedCoverId) repository.setHighlightCover(editId, coverId) else r
            }
            // Reset before the result is handled, so after an error the user can press Done again.
            busy = false
            when (out) {
                is ApiResult.Ok -> { onSaved(); onClose() }
                is ApiResult.Err -> error = out.message
            }
        }
    }

    // Only valid in Edit mode. On success it reports a change and closes, the same as a successful
    // save.
    fun deleteAll() {
        if (editId <= 0L || busy) return
        busy = true
        scope.launch {
            val r = repository.deleteHighlight(editId)
            busy = false
            when (r) {
                is ApiResult.Ok -> { onSaved(); onClose() }
                is ApiResult.Err -> error = r.message
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onClose)
            // covers full screen — swallow taps so Profile beneath doesn't select an item
            .eatTouches(),
    ) {
        // statusBarsPadding keeps the header clear of the status bar, since the Box fills the
        // whole screen.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // header: ✕ · название · Готово
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_close),
                    tint = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.size(22.dp).clickable { onClose() })
                Spacer(Modifier.width(14.dp))
                Text(
                    text = stringResource(if (editId > 0L) R.string.highlight_edit else R.string.highlight_new_title),
                    color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // New mode needs at least one picked story and Edit needs only a title. For
                // example, in New mode the title "Trips" with nothing picked leaves Done grey and
                // not clickable.
                val canSave = !busy && title.isNotBlank() && (editId > 0L || picked.isNotEmpty())
                Text(
                    text = if (busy) "…" else stringResource(R.string.action_done),
                    color = if (canSave) MaterialTheme.colorScheme.primary else LocalPelvevexColors.current.textMuted,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(enabled = canSave) { save() },
                )
            }

            PelvevexTextField(
                value = title,
                onValueChange = { title = it.take(60) },
                label = stringResource(R.string.highlight_title),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
            )

            // ── Обложка хайлайта: upload-only, кроп 1:1.
            // Только в Edit — у существующего хайлайта уже есть id для upload. ──
            if (editId > 0L) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        text = stringResource(
                            if (coverBusy) R.string.highlight_cover_loading else R.string.highlight_cover
                        ),
                        color = LocalPelvevexColors.current.textSecondary, fontSize = 13.sp,
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.gallery_pick_photo),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(
                            enabled = !coverBusy,
                            onClick = { showCoverGallery = true },
                        ),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))

            // The hint depends on the mode, just as the tiles behave differently in each mode.
            Text(
                text = stringResource(
                    if (editId > 0L) R.string.highlight_cover_hint else R.string.highlight_pick_stories
                ),
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            Spacer(Modifier.height(10.dp))

            // The branches are checked in order: the loading text wins over the empty text, and
            // the grid shows only for a loaded, non-empty list. Each branch takes the remaining
            // height through weight(1f).
            when {
                loading -> Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.state_loading), color = LocalPelvevexColors.current.textMuted, fontSize = 14.sp)
                }
                stories.isEmpty() -> Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(if (editId > 0L) R.string.highlight_empty else R.string.story_none_active),
                        color = LocalPelvevexColors.current.textMuted, fontSize = 14.sp,
                    )
                }
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 90.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys are story ids, so ids in `stories` must be unique. Compose lazy grids
                    // reject duplicate keys. New: a tap picks/unpicks; Edit: a tap makes the cover
                    // and × removes the story from the highlight.
                    items(stories.size, key = { stories[it].id }) { i ->
                        StoryGridItem(
                            stories, editId, picked, coverIdState, scope, repository, onSaved, storiesState, errorState,
                        )(this, i)
                    }
                }
            }

            // The delete action sits below the grid, in Edit mode only. The navigation-bar and IME
            // insets keep it visible above the system bar and keyboard.
            if (editId > 0L) {
                Box(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.highlight_delete),
                        color = Color(0xFFE5484D), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(enabled = !busy) { confirmDeleteAll = true },
                    )
                }
            }
        }

        if (confirmDeleteAll) {
            ru.pelvevex.app.ui.components.PelvevexConfirmDialog(
                title = stringResource(R.string.highlight_delete_title),
                message = stringResource(R.string.highlight_delete_message),
                confirmText = stringResource(R.string.action_delete),
                danger = true,
                onConfirm = { confirmDeleteAll = false; deleteAll() },
                onDismiss = { confirmDeleteAll = false },
            )
        }

        // ── Выбор обложки: галерея/камера → кроп (AvatarCropEditor) → upload.
        if (showCoverGallery) {
            // Limited to one item. Switching to the camera closes the picker first, so only one of
            // the two screens is shown at a time.
            GalleryPickerScreen(
                max = 1,
                onDismiss = { showCoverGallery = false },
                onCameraClick = { showCoverGallery = false; showCoverCamera = true },
                onPicked = { items ->
                    showCoverGallery = false
                    // Первый выбранный ФОТО (видео-обложку не берём) → в кроп 1:1.
                    val first = items.firstOrNull { !it.second }
                    if (first != null) coverCropUri = first.first
                    else error = context.getString(R.string.highlight_cover_need_image)
                },
            )
        }
        if (showCoverCamera) {
            CameraScreen(
                onDismiss = { showCoverCamera = false },
                onCaptured = { uri -> showCoverCamera = false; coverCropUri = uri },
                onFailed = {
                    showCoverCamera = false
                    error = context.getString(R.string.highlight_cover_need_image)
                },
            )
        }
        // A non-null uri is what opens the crop editor. Each exit path sets it back to null, which
        // removes the editor.
        coverCropUri?.let { uri ->
            AvatarCropEditor(
                uri = uri,
                onCancel = { coverCropUri = null },
                onChangePhoto = { coverCropUri = null; showCoverGallery = true },
                onDone = { baked ->
                    coverCropUri = null
                    coverBusy = true
                    scope.launch {
                        // Кроп → JPEG → base64 → upload обложки хайлайта.
                        val base64 = withContext(Dispatchers.IO) {
                            // Compression and encoding run on the IO dispatcher so the main thread
                            // is not blocked by a large bitmap.
                            val out = ByteArrayOutputStream()
                            // JPEG at quality 90. The MIME type sent below must match this format.
                            baked.compress(Bitmap.CompressFormat.JPEG, 90, out)
                            // NO_WRAP produces one continuous base64 string with no line breaks.
                            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                        }
                        // A successful upload only calls onSaved. The editor stays open, unlike
                        // after a save or delete.
                        when (val r = repository.uploadHighlightCover(editId, base64, "image/jpeg")) {
                            is ApiResult.Ok -> onSaved()
                            is ApiResult.Err -> error = r.message
                        }
                        // Reset after either result so the pick action is enabled again.
                        coverBusy = false
                    }
                },
            )
        }

        error?.let { msg ->
            LaunchedEffect(msg) { delay(2200); error = null }
            // Placed last in the Box, so the banner draws above the grid and the cover screens at
            // the bottom centre.
            Box(
                modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(20.dp)
                    .clip(RoundedCornerShape(20.dp)).background(Color(0xFFE5484D))
                    .padding(horizontal = 16.dp, vertical = 9.dp),
            ) {
                Text(msg, color = LocalPelvevexColors.current.onBrand, fontSize = 13.sp)
            }
        }
    }
}
