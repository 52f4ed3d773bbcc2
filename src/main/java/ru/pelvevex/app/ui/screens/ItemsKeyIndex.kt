/*
 * Keys each indexed author by StoriesItemsKey, its userId, not its position.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryAuthorDto

internal val ItemsKeyIndex: List<StoryAuthorDto>.(Int) -> Any = { i -> StoriesItemsKey(this[i]) }
