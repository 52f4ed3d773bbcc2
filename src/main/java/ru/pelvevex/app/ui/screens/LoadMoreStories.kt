/*
 * Loads the next story-feed page, using the count of authors already held as the offset, then
 * clears the loading flag whether or not the request succeeded.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryAuthorDto

suspend fun loadMoreStories(
    storyRepo: AuthRepository,
    storyAuthors: MutableState<List<StoryAuthorDto>>,
    feedHasMore: MutableState<Boolean>,
    feedLoading: MutableState<Boolean>,
) {
    val skip = storyAuthors.value.size
    val res = storyRepo.storiesFeed(offset = skip)
    if (res is ApiResult.Ok) {
        val known = storyAuthors.value.map { it.userId }.toSet()
        // Fetched authors whose userId is already listed are dropped, while duplicates within the
        // fetched page itself are kept.
        val without = storyAuthors.value + res.data.authors.filter { it.userId !in known }
        storyAuthors.value = without
        feedHasMore.value = res.data.hasMore
    }
    feedLoading.value = false
}
