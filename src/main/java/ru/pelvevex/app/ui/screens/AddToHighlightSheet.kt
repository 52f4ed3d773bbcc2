/*
 * Shows a dimmed full-screen overlay with a bottom sheet where the user either adds a story to an
 * existing highlight or creates a new one inline. AddToHighlightSheet keeps two pieces of local
 * state: whether the create form is open, and the typed title. It uses them to switch between a
 * horizontal row of tiles and NewHighlightRow. A tap on the backdrop calls onDismiss, a tap on a
 * highlight tile calls onPick with that dto, and confirming the form calls onCreate with the
 * trimmed title. The caller owns busy; while it is true, tiles and form buttons are disabled and a
 * saving row appears under the content.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.HighlightDto
import ru.pelvevex.app.ui.theme.PelvevexTokens

/** «Добавить в актуальное» — нижний шит горизонтальным рядом крупных карточек:
 *  первая — «создать новый» (+), остальные — обложка (фолбэк иконка) + название;
 *  актуальные, где история уже есть, затемнены с галкой.
 *  Создание нового — inline-форма внутри того же шита. */
@Composable
fun AddToHighlightSheet(
    highlights: List<HighlightDto>,
    alreadyIn: Set<Long>,
    busy: Boolean,
    onPick: (HighlightDto) -> Unit,
    onCreate: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both values use remember, so they live only while this sheet stays in composition; closing
    // and reopening the sheet starts again with the tile row and an empty title.
    var creating by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    // The backdrop's clickable has no indication, so a tap anywhere outside the inner column
    // closes the sheet without a ripple.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
    ) {
        // Modifier order matters here: clip comes before background, so the dark surface gets
        // rounded top corners. The system-bar and keyboard paddings come after the background, so
        // the surface runs behind the navigation bar and keyboard while the content is lifted
        // above them.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(Color(0xFF0B0F1F))
                .navigationBarsPadding()
                .imePadding()
                .padding(top = 12.dp, bottom = 18.dp)
                // поглощает тапы, чтобы они не закрывали шит
                .clickable(remember { MutableInteractionSource() }, null) {},
        ) {
            // A purely visual handle; no drag gesture is attached to it.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.30f)),
            )
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.story_add_to_highlight),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
            Spacer(Modifier.height(14.dp))

            // The form replaces the tile row rather than sitting beside it. After onCreate the
            // form stays open; only onCancel switches back to the tiles and clears the title.
            if (creating) {
                NewHighlightRow(
                    title = title,
                    onTitle = { title = it },
                    busy = busy,
                    onCancel = {
                        creating = false
                        title = ""
                    },
                    onDone = { if (title.isNotBlank()) onCreate(title.trim()) },
                )
            } else {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // This fixed String key cannot collide with the Long highlight ids used as
                    // keys below.
                    item(key = "create") {
                        CreateTile(enabled = !busy, onClick = { creating = true })
                    }
                    // The items are keyed by highlight id, so ids must be unique within
                    // highlights. A stable key keeps each tile's state attached to its highlight
                    // when the list changes.
                    items(highlights.size, key = { highlights[it].id }) { i ->
                        val h = highlights[i]
                        // For example, with alreadyIn = {5}, the highlight with id 5 renders
                        // checked and its tile ignores taps, so onPick only ever receives
                        // highlights that do not yet hold the story.
                        val added = h.id in alreadyIn
                        HighlightTile(
                            dto = h,
                            checked = added,
                            enabled = !busy,
                            onClick = { onPick(h) },
                        )
                    }
                }
            }

            // The progress row appears below whichever view is active, the tiles or the form, and
            // adds height to the sheet only while busy is true.
            if (busy) {
                Spacer(Modifier.height(14.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        Modifier.size(14.dp), color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        stringResource(R.string.story_saving),
                        color = PelvevexTokens.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/**
 * Shared by both tile kinds as the column width and the square size, so labels and squares line up
 * across the row.
 */
private val TILE = 84.dp

/**
 * A plain tile with a plus icon; its click only opens the parent's inline form and is blocked
 * while busy.
 */
@Composable
internal fun CreateTile(enabled: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.width(TILE),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val shape = RoundedCornerShape(18.dp)
        Box(
            Modifier
                .size(TILE)
                .clip(shape)
                .background(Color.White.copy(alpha = 0.06f))
                .border(1.dp, Color.White.copy(alpha = 0.25f), shape)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painterResource(R.drawable.ic_plus),
                contentDescription = stringResource(R.string.highlight_create),
                modifier = Modifier.size(26.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(7.dp))
        Text(
            stringResource(R.string.action_create),
            color = PelvevexTokens.textSecondary,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }
}

/**
 * The tile is clickable only when it is enabled and not checked. It shows the cover when one is
 * present, otherwise a placeholder icon, and adds a dark overlay with a check mark for highlights
 * that already contain the story.
 */
@Composable
internal fun HighlightTile(
    dto: HighlightDto,
    checked: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        Modifier.width(TILE),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes first so that both the background and a cropped cover image keep the 18dp
        // rounded corners.
        Box(
            Modifier
                .size(TILE)
                .clip(shape)
                .background(StoryCircleBg)
                .clickable(enabled = enabled && !checked, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // A null, empty or whitespace-only coverUrl falls back to the icon. A real cover is
            // cropped to fill the whole square.
            if (!dto.coverUrl.isNullOrBlank()) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(dto.coverUrl)
                        .crossfade(true).build(),
                    contentDescription = dto.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The placeholder has no content description; the title text under the tile still
                // names it.
                Image(
                    painterResource(R.drawable.ic_image), null,
                    Modifier.size(24.dp),
                )
            }
            // Because it is drawn after the image inside the same Box, the overlay sits on top of
            // the cover and darkens it at the same 0.55 alpha as the backdrop.
            if (checked) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(PelvevexTokens.brandGradient),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painterResource(R.drawable.ic_check),
                            contentDescription = stringResource(R.string.story_already_added),
                            modifier = Modifier.size(16.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(7.dp))
        // The title is kept to one centred line, ellipsized within the 84dp tile width.
        Text(
            dto.title,
            color = PelvevexTokens.textSecondary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Stateless: the title is owned by the parent, and this composable only reports edits, cancel and
 * confirm through its callbacks.
 */
@Composable
private fun NewHighlightRow(
    title: String,
    onTitle: (String) -> Unit,
    busy: Boolean,
    onCancel: () -> Unit,
    onDone: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    val kb = LocalSoftwareKeyboardController.current
    // Keyed on Unit, so focus is requested once each time the form enters composition, including
    // after a cancel and reopen.
    LaunchedEffect(Unit) { focus.requestFocus() }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        // An edit that would exceed 60 characters is dropped whole, not truncated. For example,
        // pasting 5 characters into a 58-character title gives 63 characters, so the title stays
        // at 58.
        OutlinedTextField(
            value = title,
            onValueChange = { if (it.length <= 60) onTitle(it) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focus),
            label = { Text(stringResource(R.string.highlight_create)) },
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                stringResource(R.string.action_cancel),
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .clickable(enabled = !busy, onClick = onCancel)
                    .padding(horizontal = 18.dp, vertical = 11.dp),
            )
            // A blank title gives a translucent grey fill with no gradient. A non-blank title
            // gives a transparent base with the brand gradient on top. The button is clickable
            // only when not busy and the title is non-blank, which the parent's onDone also
            // checks.
            Text(
                stringResource(R.string.action_create),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        if (title.isBlank()) Color.White.copy(alpha = 0.08f)
                        else Color.Transparent,
                    )
                    .then(
                        if (title.isBlank()) Modifier
                        else Modifier.background(PelvevexTokens.brandGradient),
                    )
                    .clickable(enabled = !busy && title.isNotBlank()) {
                        // The keyboard is hidden before the create callback runs. The controller
                        // may be null, in which case hiding is skipped.
                        kb?.hide()
                        onDone()
                    }
                    .padding(horizontal = 18.dp, vertical = 11.dp),
            )
        }
    }
}
