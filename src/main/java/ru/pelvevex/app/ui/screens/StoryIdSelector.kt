package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryDto

/**
 * Ключ элемента сетки историй — [StoryDto.id].
 */
internal object StoryIdSelector : (StoryDto) -> Long {
    /**
     * Keys must be unique within the grid, because a lazy grid rejects duplicate keys.
     */
    override fun invoke(s: StoryDto) = s.id
}
