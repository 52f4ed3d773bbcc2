/*
 * Lays out a bottom row, inset above the navigation bar, that holds the publish pill and, while no
 * publish is running, a round close-friends toggle. The publish pill is enabled only once the
 * canvas state reports content. The toggle does not keep its own state: it sends the flipped
 * close-friends-only flag to the caller, which owns the flag and passes it back in.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import ru.pelvevex.app.R

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AnimatedVisibilityScope.QStoryCloseFriendsSlot(
    publishing: Boolean,
    closeFriendsOnly: Boolean,
    state: StoryCanvasState,
    preparing: Boolean,
    onPublish: () -> Unit,
    onManageCloseFriends: () -> Unit,
    onCloseFriendsOnly: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The click lambda checks publishing again, so a tap during a running publish never calls
        // onPublish a second time.
        PublishPill(publishing = publishing, closeFriends = closeFriendsOnly, enabled = state.hasContent, preparing = preparing, onClick = { if (!publishing) onPublish() })
        // While publishing, the spacer and the toggle are left out, so the row holds only the
        // pill.
        if (!publishing) {
            Spacer(Modifier.width(12.dp))
            val pillShape = androidx.compose.foundation.shape.CircleShape
            // A 48 dp circle with a green fill when close-friends-only is on and a translucent
            // black fill when it is off.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(pillShape)
                    .background(
                        if (closeFriendsOnly) Color(0xFF22C55E) else Color.Black.copy(alpha = 0.35f),
                    )
                    // Tap toggles close-friends-only, long press opens the close friends list.
                    .combinedClickable(
                        onLongClick = onManageCloseFriends,
                        onClick = { onCloseFriendsOnly(!closeFriendsOnly) },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_person_add),
                    contentDescription = androidx.compose.ui.res.stringResource(R.string.story_close_friends),
                    tint = Color.White,
                    modifier = Modifier.size(22.dp),
                )
            }
        }
        // The weighted spacer takes the leftover width, which keeps the pill and the toggle packed
        // at the start.
        Spacer(Modifier.weight(1f))
    }
}
