/*
 * Renders one full-screen page of an album pager. Video messages get a video player and every
 * other kind gets an image scaled to fit. The player is marked active only when this page is the
 * pager's current page, so swiping away from a video page makes it inactive.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

@Composable
internal fun PagerScope.AlbumGalleryPage(page: Int, items: List<Msg>, onDismiss: () -> Unit, pager: androidx.compose.foundation.pager.PagerState) {
    // Indexes the list directly, so page must lie in 0 until items.size or this throws.
    val msg = items[page]
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (msg.kind == MsgKind.VIDEO) {
            RectVideoPlayer(
                url = msg.mediaUrl, thumb = msg.poster,
                autoplay = true,
                dismissOnButton = onDismiss,
                modifier = Modifier.fillMaxSize(),
                active = page == pager.currentPage, withSound = false
            )
        } else {
            AsyncImage(model = msg.mediaUrl, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
    }
}
