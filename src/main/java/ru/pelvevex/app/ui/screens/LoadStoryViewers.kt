/*
 * Fetches a story's viewers from the repository into Compose state, then clears the loading flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryViewerDto

/**
 * Зрители своей сторис. Ошибка загрузки оставляет прежний список.
*/
internal suspend fun loadStoryViewers(
    repo: AuthRepository,
    storyId: Long,
    viewers: MutableState<List<StoryViewerDto>>,
    viewersLoading: MutableState<Boolean>,
) {
    when (val r = repo.storyViewers(storyId)) {
        is ApiResult.Ok -> viewers.value = r.data
        is ApiResult.Err -> {}
    }
    // Runs after either result, so a failed fetch still ends loading.
    viewersLoading.value = false
}
