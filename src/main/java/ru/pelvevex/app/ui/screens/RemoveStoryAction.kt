package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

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
