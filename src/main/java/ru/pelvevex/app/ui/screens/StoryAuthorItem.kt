/*
 * Renders one author cell in a lazy row: an avatar with story counts, then either the name or the
 * localized "you" label. Tapping the cell opens the stories when the author has any, and otherwise
 * opens the profile.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.StoryAuthorDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class StoryAuthorItem(
        private val items: List<StoryAuthorDto>,
        private val onOpenStory: (StoryAuthorDto) -> Unit,
        private val onOpenProfile: (StoryAuthorDto) -> Unit,
) {
    /**
     * The scope argument is not used, and index must be within items or the lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val author = items[index]
        // Автор з історіями відкриває історії, інакше — профіль.
        val onClick = if (author.storiesCount > 0) {
            // Keying remember on the callback and the author keeps the same lambda across
            // recompositions until either key changes.
            remember(onOpenStory, author) { { onOpenStory(author) } }
        } else {
            remember(onOpenProfile, author) { { onOpenProfile(author) } }
        }
        // The fixed 72.dp width leaves room around the 60.dp avatar, and the whole column is the
        // tap target.
        Column(
                modifier = Modifier.width(72.dp).clickable(onClick = onClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StoryAvatar(author.name, author.avatarUrl, 60.dp, author.storiesCount, author.unseenCount,
                    coverUrl = author.coverUrl)
            Spacer(Modifier.height(6.dp))
            // One line with no wrapping and an ellipsis keeps long names inside the 72.dp cell.
            Text(
                    if (author.isMe) stringResource(R.string.info_you) else author.name,
                    color = LocalPelvevexColors.current.textSecondary,
                    fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    softWrap = false,
            )
        }
    }
}
