package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryAuthorDto

// Открыть истории автора по его pelvevexId.
internal fun openStoryAction(onOpenStory: (String) -> Unit, dto: StoryAuthorDto): () -> Unit = { onOpenStory(dto.pelvevexId) }
