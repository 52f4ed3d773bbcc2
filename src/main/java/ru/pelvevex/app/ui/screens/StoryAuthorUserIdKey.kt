package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryAuthorDto

// Стабильный ключ элемента: userId, не позиция.
internal val StoriesItemsKey: (StoryAuthorDto) -> Any = { it.userId }
