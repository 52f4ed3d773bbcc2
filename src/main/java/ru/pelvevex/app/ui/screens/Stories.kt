package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.data.auth.StoryAuthorDto

/**
 * Stories row of the profile: the own tile (MyStoryItem) first, then the authors of the feed
 * (StoryAuthorItem). Reaching the last author asks for the next page.
 */
@Composable
fun Stories(
    isOwn: Boolean,
    authors: List<StoryAuthorDto>,
    ownName: String,
    ownerAvatarUrl: String?,
    myCount: Int,
    unseenCount: Int,
    ownCoverUrl: String?,
    onAdd: () -> Unit,
    onOpen: (String) -> Unit,
    onOpenOwn: () -> Unit,
    onOpenOwnerPage: (String) -> Unit,
    loadMore: () -> Unit,
) {
    // The own entry of the feed is already drawn as the own tile.
    val others = if (isOwn) authors.filter { !it.isMe } else authors
    if (!isOwn && others.isEmpty()) return
    val cell = StoryAuthorItem(others, { a -> onOpen(a.pelvevexId) }, { a -> onOpenOwnerPage(a.pelvevexId) })
    LazyRow(contentPadding = PaddingValues(horizontal = 10.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (isOwn) item(key = "my-story") {
            MyStoryItem(myCount, onAdd, ownName, ownerAvatarUrl, unseenCount, ownCoverUrl, onOpenOwn)
        }
        items(others.size, key = { i -> ItemsKeyIndex(others, i) }) { i ->
            cell(this, i)
            if (i == others.lastIndex) LaunchedEffect(others.size) { loadMore() }
        }
    }
}
