/*
 * Refreshes a profile screen by reloading the own or other user's view model. For the own profile
 * it also refreshes the notification badge and replaces the author list with the first story-feed
 * page. It then counts the target user's stories and unseen stories, and clears the refreshing
 * flag even when requests fail.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryAuthorDto
import ru.pelvevex.app.data.auth.StoryMeDto
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.ui.viewmodel.HomeViewModel
import ru.pelvevex.app.ui.viewmodel.OtherUserViewModel

suspend fun refreshProfile(
    isOwn: Boolean,
    meVm: HomeViewModel,
    ctx: Context,
    otherVm: OtherUserViewModel,
    userName: String,
    storyRepo: AuthRepository,
    storyAuthors: MutableState<List<StoryAuthorDto>>,
    myStory: MutableState<StoryMeDto?>,
    feedHasMore: MutableState<Boolean>,
    pageStories: MutableState<Int>,
    pageUnseen: MutableState<Int>,
    refreshing: MutableState<Boolean>,
) {
    if (isOwn) {
        meVm.refresh()
        NotificationsBadge.refresh(ctx)
    } else {
        otherVm.reload()
    }
    // The own profile is looked up by the stored id, and another profile by userName.
    val target = if (isOwn) TokenStorage.myPelvevexId(ctx) else userName
    if (isOwn) {
        val feedRes = storyRepo.storiesFeed()
        if (feedRes is ApiResult.Ok) {
            storyAuthors.value = feedRes.data.authors
            val meStories = feedRes.data.me
            // A null me entry keeps the previous story instead of clearing it.
            myStory.value = meStories ?: myStory.value
            feedHasMore.value = feedRes.data.hasMore
        }
    }
    // A blank target skips the story request, so both page counters keep their old values.
    if (target.isNotBlank()) {
        val storiesRes = storyRepo.userStories(target)
        if (storiesRes is ApiResult.Ok) {
            val all = storiesRes.data.stories
            pageStories.value = all.size
            pageUnseen.value = all.count { !it.seen }
        }
    }
    refreshing.value = false
}
