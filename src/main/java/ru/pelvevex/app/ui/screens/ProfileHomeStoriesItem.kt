/*
 * Lazy list item that draws the stories row on a profile and turns story taps into changes of
 * MutableState objects owned by the caller. Counts and cover come from myStoryState only on the
 * own profile; another user's profile gets zero counts and no cover. Tapping a story writes an id
 * into storyToShowState.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.data.auth.StoryAuthorDto
import ru.pelvevex.app.data.auth.StoryMeDto

@Composable
internal fun LazyItemScope.ProfileHomeStoriesItem(
    isOwn: Boolean,
    displayName: String,
    avatarUrl: String?,
    onOpenPage: (String) -> Unit,
    loadMoreStories: () -> Unit,
    storyAuthorsState: MutableState<List<StoryAuthorDto>>,
    myStoryState: MutableState<StoryMeDto?>,
    ctx: Context,
    askDraftState: MutableState<Boolean>,
    showStoryPickerState: MutableState<Boolean>,
    storyToShowState: MutableState<String?>,
        ) {
            Spacer(Modifier.height(6.dp))
            // onAdd opens the draft prompt if qstory_draft.json exists in the app files directory,
            // otherwise the story picker; the own story opens under the id from TokenStorage.
            Stories(
                isOwn = isOwn,
                authors = storyAuthorsState.value,
                ownName = displayName,
                ownerAvatarUrl = avatarUrl,
                myCount = if (isOwn) myStoryState.value?.storiesCount ?: 0 else 0,
                unseenCount = if (isOwn) myStoryState.value?.unseenCount ?: 0 else 0,
                ownCoverUrl = if (isOwn) myStoryState.value?.coverUrl else null,
                onAdd = {
                    // The draft file of StoryDraft.exists (StoryDraft itself does not compile yet).
                    if (java.io.File(ctx.filesDir, "qstory_draft.json").exists()) askDraftState.value = true
                    else showStoryPickerState.value = true
                },
                onOpen = { vid: String -> storyToShowState.value = vid },
                onOpenOwn = { storyToShowState.value = TokenStorage.myPelvevexId(ctx) },
                onOpenOwnerPage = onOpenPage,
                loadMore = loadMoreStories,
            )
        }
