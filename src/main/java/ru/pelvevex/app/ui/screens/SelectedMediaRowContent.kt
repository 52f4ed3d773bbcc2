/*
 * Turns the shared selection list into lazy-list items: each GalleryMedia becomes a small rounded
 * thumbnail with a position badge and a remove button. The remove button edits the same
 * SnapshotStateList the items are read from, so a removal recomposes the row and every remaining
 * badge is recomputed. Items are keyed by uri, so the list can follow each thumbnail when its
 * neighbours are removed.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * LazyRow content for the staged selection: numbered thumbnails, each with a remove (×) button.
 */
@Composable
internal fun SelectedMediaRowContent(
    selected: SnapshotStateList<GalleryMedia>,
): LazyListScope.() -> Unit = {
        items(
            selected,
            key = { it.uri },
        ) { item ->
            // 1-based position of this item in the selection
            val order = selected.indexOfFirst { it.uri == item.uri } + 1
            // The badge and the remove button set their own alignment, so contentAlignment only
            // places the image. The remove button's removeAll matches on uri, so it drops every
            // entry with this item's uri, not only this position.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Clipped with the same 8dp radius as its container so the image corners match the
                // frame.
                RemoteImage(
                    item.uri,
                    Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
                    150,
                )
                // number badge
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(2.dp)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(LocalPelvevexColors.current.brandGradient),
                    contentAlignment = Alignment.Center,
                ) {
                    // The number comes from the index lookup above, so after the first of three
                    // items is removed, the former second item shows 1.
                    Text(
                        text = "$order",
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // remove (×) — top-right
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.55f))
                        .clickable { selected.removeAll { it.uri == item.uri } },
                    contentAlignment = Alignment.Center,
                ) {
                    // Drawn white at 11dp inside the 18dp dark circle; the description comes from
                    // a string resource so screen readers announce the remove action.
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = stringResource(R.string.media_remove),
                        modifier = Modifier.size(11.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
