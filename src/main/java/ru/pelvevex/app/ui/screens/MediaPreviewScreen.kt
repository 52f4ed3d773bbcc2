/*
 * Shows the media picked for a post in a full-screen editor, with a swipeable pager on top and a
 * caption field below, and hands the caption markup, the final ordered media and per-uri rotations
 * to onSend. MediaPreviewScreen keeps a mutable working copy of items, which the arrow, rotate,
 * delete, add and thumbnail controls change, and the pager, counter, dots and thumbnail strip all
 * read that same list. DragDivider reports raw vertical drag deltas, which the screen turns into
 * the media area's height fraction, clamps, and snaps to fixed stops on release. When the working
 * list is empty, the caption field fills the whole space.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import kotlin.math.abs

/**
 * Caps the working list: it limits how many pendingAdd entries are merged, hides the add tile once
 * reached, and is passed as is to onAddMore rather than the number of free slots.
 */
private const val MEDIA_MAX = 6
/**
 * Assigned to caption.maxLen and shown in the counter, which turns red once the plain-text length
 * passes 2900.
 */
private const val POST_MAX_LEN = 3000

/** Плоская кнопка (▶ ↺) в полупрозрачном круге. */
@Composable
private fun CtlBtn(iconRes: Int, desc: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Turning enabled off both dims the circle (0.14 to 0.05 alpha) and disables clickable, so the
    // arrow buttons at the ends of the list stay visible but ignore taps.
    Box(
        modifier = Modifier.size(42.dp).clip(CircleShape)
            .background(Color.White.copy(alpha = if (enabled) 0.14f else 0.05f))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(iconRes), contentDescription = desc, modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = if (enabled) 1f else 0.35f))
    }
}

/**
 * Полоса-разделитель с ручкой ⋮⋮ между медиа и полем поста: тащится
 * по вертикали, меняя долю высоты пейджера.
 */
@Composable
private fun DragDivider(
    dragging: Boolean,
    onStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onEnd: () -> Unit,
) {
    val cs = LocalPelvevexColors.current
    // Low damping makes the handle overshoot slightly past 1.18 when a drag starts and settle back
    // on release.
    val handleScale by animateFloatAsState(
        targetValue = if (dragging) 1.18f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "handleScale",
    )
    // One 0..1 value drives two effects: the line alpha goes from 0.15 to 0.75 and the handle
    // shadow from 0dp to 12dp.
    val glow by animateFloatAsState(
        targetValue = if (dragging) 1f else 0f,
        animationSpec = tween(durationMillis = 160),
        label = "handleGlow",
    )
    // Both drag end and drag cancel call onEnd, so the height still snaps to a stop when the
    // gesture is interrupted; dy is passed in pixels, unscaled.
    Box(
        modifier = Modifier.fillMaxWidth().height(28.dp)
            .pointerInput(Unit) { detectVerticalDragGestures(onDragStart = { onStart() }, onDragEnd = onEnd, onDragCancel = onEnd) { _, dy -> onDrag(dy) } },
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(cs.accent.copy(alpha = 0.15f + glow * 0.6f)))
        Box(
            modifier = Modifier.graphicsLayer { scaleX = handleScale; scaleY = handleScale }
                .shadow(elevation = (12 * glow).dp, shape = RoundedCornerShape(50), ambientColor = cs.accent, spotColor = cs.accent)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, cs.brandGradient, RoundedCornerShape(50))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                repeat(3) { Box(Modifier.size(4.dp).clip(CircleShape).background(if (dragging) cs.accent else cs.textSecondary)) }
            }
        }
    }
}

/**
 * Превью/редактор медиа перед отправкой: вверху — пейджер, внизу — поле
 * текста; граница между ними перетаскивается за ручку ⋮⋮.
 */
@Composable
fun MediaPreviewScreen(
    items: List<Pair<String, Boolean>>,
    onSend: (caption: String, media: List<Pair<String, Boolean>>, rotations: Map<String, Int>) -> Unit,
    onDismiss: () -> Unit,
    initialCaption: String = "",
    posters: List<String> = emptyList(),
    editable: Boolean = false,
    onAddMore: (Int) -> Unit = {},
    pendingAdd: List<Pair<String, Boolean>> = emptyList(),
    onAddConsumed: () -> Unit = {},
    allowEmpty: Boolean = false,
    sendLabel: String = stringResource(R.string.action_send),
    emptyTitle: String = stringResource(R.string.action_editor),
) {
    // With nothing to show and empty not allowed, onDismiss is called during composition and
    // nothing is drawn; with allowEmpty the caption-only layout is used instead.
    if (items.isEmpty() && !allowEmpty) { onDismiss(); return }
    BackHandler(onBack = onDismiss)
    val cs = LocalPelvevexColors.current
    val caption = rememberRichFieldState()
    // Set on every composition, so the limit holds even if the state object hands back a fresh
    // instance.
    caption.maxLen = POST_MAX_LEN
    // Keyed on Unit, so the initial caption is applied once; later changes to initialCaption are
    // ignored, and a blank one leaves the field untouched.
    LaunchedEffect(Unit) {
        if (initialCaption.isNotBlank()) caption.setFromMarkup(initialCaption)
    }

    // Copied from items only on first composition; every edit goes to this list, and items is
    // afterwards used only to find posters by original position.
    val work = remember { items.toMutableStateList() }
    // Поворот фото (в градусах) по uri элемента.
    val rotations = remember { mutableStateMapOf<String, Int>() }
    // Merges newly picked media, skipping uris already present and stopping at MEDIA_MAX, then
    // calls onAddConsumed so the caller can clear the list. Example: with 5 items and 3 new uris,
    // only the first is added. An emptied pendingAdd restarts the effect but does nothing.
    LaunchedEffect(pendingAdd) {
        if (pendingAdd.isNotEmpty()) {
            pendingAdd.forEach { p -> if (work.size < MEDIA_MAX && work.none { it.first == p.first }) work.add(p) }
            onAddConsumed()
        }
    }
    // The page count is a lambda over work.size, so adding or deleting media resizes the pager
    // without recreating its state.
    val pager = rememberPagerState(pageCount = { work.size })
    val scope = rememberCoroutineScope()
    // Доля высоты пейджера (0..1); тащится за границу полосы ⋮⋮.
    val topFrac = remember { Animatable(0.5f) }
    var dragging by remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    val snaps = listOf(0.30f, 0.50f, 0.66f)
    var showFormat by remember { mutableStateOf(false) }

    // Переставляет элемент и листает пейджер на новое место.
    fun move(from: Int, to: Int) {
        if (to >= 0 && to < work.size && from >= 0 && from < work.size) {
            work.add(to, work.removeAt(from))
            scope.launch { pager.scrollToPage(to) }
        }
    }

    // Passes plain copies of the list and map, so later edits on this screen do not change what
    // onSend received.
    fun send() = onSend(caption.toMarkup(), work.toList(), rotations.toMap())

    // A clickable with no indication and an empty handler takes taps on the background so they are
    // not passed to whatever lies beneath the screen.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().imePadding()) {
        // тулбар: крестик, заголовок, добавить медиа (когда пусто), стиль текста, отправить
        val title = when {
            // Order matters: an empty list wins over every other case, then non-editable mode, and
            // only then the media count.
            work.isEmpty() -> emptyTitle
            !editable -> stringResource(R.string.media_editing)
            work.size > 1 -> stringResource(R.string.media_carousel)
            else -> stringResource(R.string.wall_new_post)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.action_close), modifier = Modifier.size(26.dp).clickable { onDismiss() }, tint = MaterialTheme.colorScheme.onBackground)
            Spacer(Modifier.width(12.dp))
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // когда медиа не осталось, кнопка добавления переезжает в тулбар
            if (work.isEmpty() && editable) {
                // Shown only with no media in editable mode; with media present, the add tile in
                // the thumbnail strip takes its place.
                Icon(painterResource(R.drawable.ic_image), contentDescription = stringResource(R.string.qstory_add_photo), modifier = Modifier.size(24.dp).clickable { onAddMore(MEDIA_MAX) }, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(14.dp))
            }
            // Toggles showFormat, which opens QStylePanel at the end of this function; the cyan
            // background marks it as open.
            if (editable) {
                // «Аа» — панель стиля текста
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).then(if (showFormat) Modifier.background(LocalPelvevexColors.current.cyan.copy(alpha = 0.2f)) else Modifier).clickable { showFormat = !showFormat }, contentAlignment = Alignment.Center) {
                    Text("Aa", color = if (showFormat) LocalPelvevexColors.current.cyan else MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(12.dp))
            }
            // Send is always clickable, with no check on caption length or media count.
            Box(
                Modifier.clip(RoundedCornerShape(20.dp)).background(cs.brandGradient)
                    .clickable { send() }
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) { Text(sendLabel, color = cs.onBrand, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
        }

        if (work.isEmpty()) {
            // Медиа нет — поле подписи на весь экран.
            Box(
                Modifier.weight(1f).fillMaxWidth().padding(12.dp)
                    .clip(RoundedCornerShape(16.dp)).background(cs.inputField)
                    .border(1.dp, cs.border, RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Uses the same caption state as the lower field, so the text is the same
                // whichever layout is on screen.
                RichTextField(
                    state = caption,
                    hint = stringResource(R.string.media_message_hint),
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.fillMaxSize(),
                    maxLines = Int.MAX_VALUE,
                    16,
                    true,
                    true,
                )
            }
        } else {
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Clamped to at least 1 so the divisions for minFrac and for drag deltas never divide
            // by zero.
            val heightPx = constraints.maxHeight.toFloat().coerceAtLeast(1f)
            // медиа не ниже ≈166dp, но и не больше 80% высоты
            val minFrac = (with(LocalDensity.current) { 166.dp.toPx() } / heightPx).coerceIn(0.24f, 0.62f)
            // minFrac is 166dp over the available height, held within 0.24..0.62. Example: 456px
            // for 166dp over 1200px gives 0.38; over 3000px gives 0.152, raised to 0.24. frac then
            // keeps the stored value between minFrac and 0.80.
            val frac = topFrac.value.coerceIn(minFrac, 0.80f)
            Column(Modifier.fillMaxSize()) {
            // This weight and the text box's 1 - frac share the height left after the unweighted
            // divider row.
            Column(Modifier.fillMaxWidth().weight(frac)) {
            Box(Modifier.weight(1f).fillMaxWidth().background(Color.Black)) {
                HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
                    val (uri, isVideo) = work[page]
                    // Photos never rotated have no map entry and default to 0 degrees.
                    val rotation = rotations[uri] ?: 0
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Videos show a poster found by the item's position in the original items,
                        // so media added later, or with no poster, falls back to its own uri. The
                        // rotation is applied only to the drawing layer; the map itself goes to
                        // onSend.
                        AsyncImage(
                            model = if (isVideo) posters.getOrNull(items.indexOf(work[page])) ?: uri else uri,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().graphicsLayer { rotationZ = rotation.toFloat() },
                            contentScale = ContentScale.Fit,
                        )
                        // Only a play glyph over the poster; no playback happens here.
                        if (isVideo) Text("▶", color = Color.White, fontSize = 32.sp)
                    }
                }
                // счётчик x/y + точки
                if (work.size > 1) {
                    Box(Modifier.align(Alignment.TopEnd).padding(12.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 8.dp, vertical = 3.dp)) {
                        // Shown only with two or more items; currentPage is 0-based, so 1 is
                        // added.
                        Text("${pager.currentPage + 1}/${work.size}", color = Color.White, fontSize = 13.sp)
                    }
                    Row(Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        // The current page's dot is larger and opaque, the rest are smaller and
                        // 45% transparent.
                        for (i in work.indices) Box(Modifier.size(if (i == pager.currentPage) 7.dp else 6.dp).clip(CircleShape).background(if (i == pager.currentPage) Color.White else Color.White.copy(alpha = 0.45f)))
                    }
                }
            }
            // Кнопки управления под плеером; поворот — только для фото.
            if (editable) {
                // cur2 can be null if the list has just shrunk below the pager's current page.
                val cur = pager.currentPage; val cur2 = work.getOrNull(cur)
                Row(Modifier.fillMaxWidth().background(Color.Black).padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
                    // Disabled on the first item; move also ignores cur - 1 below zero.
                    CtlBtn(R.drawable.ic_arrow_back, stringResource(R.string.media_left), enabled = cur > 0) { move(cur, cur - 1) }
                    if (cur2 != null && !cur2.second) {
                        // Adds 90 degrees and wraps: 270 becomes 0. Shown only for photos, where
                        // the second flag is false.
                        CtlBtn(R.drawable.ic_rotate, stringResource(R.string.media_rotate)) { rotations[cur2.first] = ((rotations[cur2.first] ?: 0) + 90) % 360 }
                    }
                    // Hidden when only one item is left, so deleting cannot empty the list.
                    if (work.size > 1) CtlBtn(R.drawable.ic_delete, stringResource(R.string.action_delete)) {
                        // Drops the deleted uri's rotation so it is not sent with the remaining
                        // media.
                        if (cur in work.indices) rotations.remove(work.removeAt(cur).first)
                    }
                    // Disabled on the last item, where cur + 1 would be out of range.
                    CtlBtn(R.drawable.ic_chevron, stringResource(R.string.media_right), enabled = cur < work.size - 1) { move(cur, cur + 1) }
                }
            }
            // The strip appears with several items, or with a single one in editable mode so the
            // add tile can be reached.
            if (work.size > 1 || editable) {
                LazyRow(
                    Modifier.fillMaxWidth().background(Color.Black).padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The current page gets a 2dp cyan border; tapping a thumbnail jumps the pager
                    // to it without animation.
                    itemsIndexed(work) { i, (uri, isVideo) ->
                        Box(
                            Modifier.size(42.dp).clip(RoundedCornerShape(9.dp)).background(Color(0xFF202020))
                                .border(width = if (i == pager.currentPage) 2.dp else 0.dp, color = if (i == pager.currentPage) LocalPelvevexColors.current.cyan else Color.Transparent, shape = RoundedCornerShape(9.dp))
                                .clickable { scope.launch { pager.scrollToPage(i) } },
                            contentAlignment = Alignment.Center,
                        ) {
                            // Same poster lookup as the pager, cropped to fill the square.
                            AsyncImage(if (isVideo) posters.getOrNull(items.indexOf(work[i])) ?: uri else uri, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            if (isVideo) Text("▶", color = Color.White, fontSize = 14.sp)
                        }
                    }
                    // The add tile disappears once MEDIA_MAX items are present; its fixed key
                    // keeps it apart from the indexed thumbnails.
                    if (editable && work.size < MEDIA_MAX) {
                        item(key = "add") {
                            Box(Modifier.size(42.dp).clip(RoundedCornerShape(9.dp)).background(Color(0xFF202020)).clickable { onAddMore(MEDIA_MAX) }, contentAlignment = Alignment.Center) {
                                Icon(painterResource(R.drawable.ic_image), contentDescription = stringResource(R.string.qstory_add_photo), tint = Color.White, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
            }
            // Граница-ручка: тащишь ⋮⋮ вверх/вниз — двигаешь границу медиа/поста.
            Box(Modifier.fillMaxWidth()) {
                DragDivider(
                    dragging = dragging,
                    onStart = { haptics.performHapticFeedback(HapticFeedbackType.LongPress); dragging = true },
                    onDrag = { dy -> scope.launch { topFrac.snapTo((topFrac.value + dy / heightPx).coerceIn(minFrac, 0.80f)) } },
                    onEnd = {
                        dragging = false
                        scope.launch {
                            val t = topFrac.value
                            // Stops below minFrac are raised to it before the nearest one is
                            // picked. Example: with minFrac 0.38 the stops are 0.38, 0.50 and
                            // 0.66, so a release at 0.45 goes to 0.50 (0.05 away rather than
                            // 0.07). 0.80 is not a stop, so a release there settles at 0.66.
                            topFrac.animateTo(snaps.map { it.coerceAtLeast(minFrac) }.minBy { abs(it - t) })
                        }
                    },
                )
                // Counts the plain text of the field, not the markup that send produces.
                val length = caption.value.text.length
                Text(
                    "$length/$POST_MAX_LEN",
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 14.dp),
                    color = if (length > POST_MAX_LEN - 100) Color(0xFFFF6B6B) else cs.textMuted,
                    fontSize = 11.sp,
                )
            }
            // Поле текста поста.
            Box(Modifier.weight(1f - frac).fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 12.dp)) {
                Box(
                    Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(cs.inputField)
                        .border(1.dp, cs.border, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    // Shares caption with the empty-layout field, so the text survives a switch
                    // between the two layouts.
                    RichTextField(
                        state = caption,
                        hint = stringResource(R.string.media_post_hint),
                        color = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.fillMaxSize(),
                        maxLines = Int.MAX_VALUE,
                        16,
                        true,
                        true,
                    )
                }
            }
            }
        }
        }
    }
    // Drawn last inside the outer Box, so the panel sits above the whole editor; its close
    // callback clears showFormat.
    if (showFormat && editable) QStylePanel(caption) { showFormat = false }
    }
}
