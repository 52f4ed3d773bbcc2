/*
 * Renders story viewers as a lazy list with 28 dp of bottom padding. Each entry gets one
 * ViewerRow, whose actions are routed to the given callbacks or to menuFor.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import ru.pelvevex.app.data.auth.StoryViewerDto

@Composable
internal fun BoxScope.StoryViewersPullContent(
    viewers: List<StoryViewerDto>,
    onWrite: (StoryViewerDto) -> Unit,
    onOpenProfile: (StoryViewerDto) -> Unit,
    menuFor: MutableState<StoryViewerDto?>
) {
    androidx.compose.foundation.lazy.LazyColumn(
        contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 28.dp)
    ) {
        // The key and the content type both equal the index. Row state therefore follows position
        // rather than the viewer, and every row gets a distinct content type.
        items(viewers.size, key = StoryViewersKeyIdentity, contentType = StoryViewersIndexIdentity) { index ->
            val dto = viewers[index]
            // The second callback stores this viewer in menuFor instead of calling out. The other
            // two callbacks forward the row's viewer.
            ViewerRow(
                dto,
                { onWrite(dto) },
                { menuFor.value = dto },
                { onOpenProfile(dto) }
            )
        }
    }
}
