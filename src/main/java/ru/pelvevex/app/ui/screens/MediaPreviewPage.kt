/*
 * Renders one pager page of a media preview, where each entry in work pairs a Uri with a flag
 * marking it as a video. A video goes to RectVideoPlayer, unmuted and inactive, with a poster
 * taken from posters at the same index. An image loads through Coil's AsyncImage, fitted inside
 * the page and turned by the degrees stored for its Uri in rotations. Because work and rotations
 * are snapshot state, removing or rotating an entry elsewhere recomposes the page that shows it.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import ru.pelvevex.app.R

private class MediaPreviewPage(
    private val work: SnapshotStateList<Pair<Uri, Boolean>>,
    private val posters: List<String>,
    private val rotations: SnapshotStateMap<Uri, Int>,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: PagerScope, page: Int) {
        // Indexes work directly, so page must lie within work's bounds or the lookup throws.
        val (u, isVid) = work[page]
        Box(
            Modifier.fillMaxSize().clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            if (isVid) {
                val key = u.toString()
                // Falls back to the video itself when no poster exists for this page
                val poster = if (page in posters.indices && posters[page].isNotBlank()) {
                    posters[page]
                } else {
                    u.toString()
                }
                RectVideoPlayer(
                    videoUri = key,
                    posterUri = poster,
                    playMuted = false,
                    isActive = false,
                    onTap = {},
                    modifier = Modifier.fillMaxSize(),
                    isFullscreenReels = false,
                )
            } else {
                // A Uri with no entry in rotations shows unrotated, while a stored 90 turns it a
                // quarter turn clockwise.
                AsyncImage(
                    model = u,
                    contentDescription = stringResource(R.string.kind_photo),
                    modifier = Modifier
                        .fillMaxSize()
                        .rotate((rotations[u] ?: 0).toFloat()),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}
