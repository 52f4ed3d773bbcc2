/*
 * Draws a horizontal strip of square thumbnails, one per entry in the work list, kept in step with
 * a pager. The tile whose index matches the pager's current page gets a gradient border, and
 * tapping a tile animates the pager to that index inside the given coroutine scope. Each tile
 * shows the poster at the same index if one is present and non-blank, or else the entry's Uri. It
 * adds a play icon when the entry's Boolean is true, plus a 1-based number badge. In editable mode
 * with fewer than six entries, a trailing add tile reports how many more entries still fit.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Work indices are matched to pager pages and poster indices. Posters may be shorter than work,
 * and missing entries fall back to the Uri.
 */
@Composable
internal fun MediaPreviewRow(
    work: SnapshotStateList<Pair<Uri, Boolean>>,
    editable: Boolean,
    pager: PagerState,
    scope: CoroutineScope,
    posters: List<String>,
    onAddMore: (maxToGo: Int) -> Unit,
) {
    LazyRow {
        items(work.size) { i ->
            val cs = LocalPelvevexColors.current
            // This is read during composition, so the border moves to a new tile whenever a swipe
            // changes the current page.
            val selected = i == pager.currentPage
            val tileShape = RoundedCornerShape(8.dp)
            // The click launches in the given scope because animateScrollToPage suspends and
            // cannot run inside the click callback itself.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(tileShape)
                    .then(if (selected) Modifier.border(2.dp, cs.brandGradient, tileShape) else Modifier)
                    .clickable { scope.launch { pager.animateScrollToPage(i) } },
                contentAlignment = Alignment.TopStart,
            ) {
                // Use the poster when one exists for this index, otherwise the local media itself.
                RemoteImage(
                    url = if (i !in posters.indices || posters[i].isBlank()) work[i].first else posters[i],
                    width = 150,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
                )
                // This overlay is drawn after the image, so the play icon sits on top of the
                // thumbnail.
                if (work[i].second) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(painterResource(R.drawable.ic_play), null, Modifier.size(16.dp), tint = Color.White)
                    }
                }
                // The badge is declared last, so it overlays both the image and the play icon in
                // the top-start corner.
                Box(
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(3.dp)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(cs.brandGradient),
                    contentAlignment = Alignment.Center,
                ) {
                    // The index is shown 1-based, so the tile at index 0 reads "1".
                    Text(
                        text = (i + 1).toString(),
                        color = Color.White,
                        fontSize = 9.sp,
                    )
                }
            }
        }
        // The strip is capped at six entries. With four entries the add tile passes 2 to
        // onAddMore, and at six entries the tile is not shown at all.
        if (editable && work.size < 6) {
            item {
                val cs2 = LocalPelvevexColors.current
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, cs2.border, RoundedCornerShape(8.dp))
                        .background(cs2.surfaceLight)
                        .clickable { onAddMore(6 - work.size) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_plus),
                        stringResource(R.string.action_add),
                        Modifier.size(20.dp),
                        tint = cs2.textSecondary,
                    )
                }
            }
        }
    }
}
