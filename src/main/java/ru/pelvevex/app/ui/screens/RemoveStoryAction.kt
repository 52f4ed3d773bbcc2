package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.ApiResult

import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.StoryDto

/** Кнопка «×» на плитке в режиме редактирования: убирает историю из подборки. */
internal class RemoveStoryAction(
    private val s: StoryDto,
    private val editId: Long,
    private val scope: CoroutineScope,
    private val repo: AuthRepository,
    private val onSaved: () -> Unit,
    private val storiesState: MutableState<List<StoryDto>>,
    private val coverIdState: MutableState<Long>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    /**
     * All work is delegated to removeStory, using only this tile's story id and the shared state
     * holders.
     */
    override fun invoke() {
        removeStory(editId, scope, repo, onSaved, storiesState, coverIdState, errorState, s.id)
    }
}

/**
 * Removes story [id] from highlight [editId] at once (not on «Готово»). onSaved fires after each
 * removal so the caller refreshes, but the editor stays open.
 */
internal fun removeStory(
    editId: Long, scope: CoroutineScope, repo: AuthRepository, onSaved: () -> Unit,
    storiesState: MutableState<List<StoryDto>>, coverIdState: MutableState<Long>,
    errorState: MutableState<String?>, id: Long,
) {
    if (editId <= 0L) return
    scope.launch {
        when (val r = repo.removeFromHighlight(editId, id)) {
            is ApiResult.Ok -> {
                storiesState.value = storiesState.value.filterNot { it.id == id }
                // Если убрали обложку — откат на первую оставшуюся (или 0, если пусто).
                if (coverIdState.value == id) coverIdState.value = storiesState.value.firstOrNull()?.id ?: 0L
                onSaved()
            }
            is ApiResult.Err -> errorState.value = r.message
        }
    }
}
