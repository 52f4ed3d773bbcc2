/*
 * Draws one tile of the highlight editor's story grid and wires its two taps. The invoke operator
 * reads the story at index from items. When editId is positive, meaning an existing highlight is
 * being edited, the tile is marked if its id equals coverIdState. Otherwise it is marked if its id
 * is in picked. A tap on the tile body goes to StoryPickAction. In edit mode a corner button runs
 * a RemoveStoryAction, which calls the repository in coroutineScope and then writes the result
 * into storiesState, coverIdState or errorState. All state lives in the caller's holders, so the
 * tile only reads and writes them.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryDto

/** Плитка истории в сетке редактора подборки: тап выбирает историю или ставит её обложкой,
 *  в режиме редактирования есть кнопка удаления.
 */
class StoryGridItem(
    private val items: List<StoryDto>,
    private val editId: Long,
    private val picked: SnapshotStateList<Long>,
    private val coverIdState: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val repo: AuthRepository,
    private val onSaved: () -> Unit,
    private val storiesState: MutableState<List<StoryDto>>,
    private val errorState: MutableState<String?>,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // items must hold this index; an out-of-range index throws here rather than drawing a
        // blank tile.
        val s = items[index]
        // The same border and check mark mean different things: with editId 5 only the single
        // cover story is marked, with editId 0 every picked story is.
        val isCover = if (editId > 0) coverIdState.value == s.id else picked.contains(s.id)
        // The click action is remembered with editId and s as keys, so a new StoryPickAction is
        // built only when the tile's mode or story changes.
        Box(
            Modifier
                .aspectRatio(0.62f)
                .clip(RoundedCornerShape(12.dp))
                .background(StoryCircleBg)
                .border(if (isCover) 2.dp else 0.dp,
                    if (isCover) MaterialTheme.colorScheme.primary else Color.Transparent,
                    RoundedCornerShape(12.dp))
                .clickable(onClick = remember(editId, s) { StoryPickAction(editId, s, picked, coverIdState) })
        ) {
            // A null or blank posterUrl falls back to mediaUrl, so a poster of " " loads the media
            // itself.
            val main = s.posterUrl?.takeIf { it.isNotBlank() } ?: s.mediaUrl
            // The image is cropped to fill the 0.62 aspect tile and loaded at size 400.
            RemoteImage(main, Modifier.fillMaxSize(), 400, ContentScale.Crop, background = StoryCircleBg)
            // Only the exact kind string "video" gets the centred play icon.
            if (s.kind == "video") {
                Icon(painterResource(R.drawable.ic_play), null,
                    Modifier.align(Alignment.Center).size(26.dp), tint = Color.White)
            }
            // The check badge in the top corner repeats the isCover mark set by the border.
            if (isCover) {
                Box(
                    Modifier.align(Alignment.TopEnd).padding(6.dp).size(20.dp)
                        .clip(CircleShape).background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(painterResource(R.drawable.ic_check), null,
                        Modifier.size(12.dp), tint = Color.White)
                }
            }
            // В режиме редактирования — кнопка удалить (не обложку)
            if (editId > 0) {
                // This button sits in its own clickable Box, so tapping it does not also trigger
                // the tile's pick action.
                Box(
                    Modifier.align(Alignment.BottomEnd).padding(6.dp).size(22.dp)
                        .clip(CircleShape).background(Color.Black.copy(.5f))
                        .clickable {
                            // The removal is sent to the server at once, not when the editor is
                            // saved. On success the story leaves storiesState; if it was the
                            // cover, the cover falls back to the first remaining story, or 0 when
                            // none remain.
                            RemoveStoryAction(
                                s, editId, coroutineScope, repo, onSaved, storiesState,
                                coverIdState, errorState
                            ).invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The string resource gives this icon a content description for accessibility,
                    // unlike the decorative icons above.
                    Icon(painterResource(R.drawable.ic_close),
                        stringResource(R.string.media_remove),
                        Modifier.size(12.dp), tint = Color.White)
                }
            }
        }
    }
}
