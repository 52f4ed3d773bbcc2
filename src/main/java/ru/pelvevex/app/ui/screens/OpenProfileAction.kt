package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryAuthorDto

// Открыть профиль автора по его pelvevexId.
internal fun openProfileAction(onOpenProfile: (String) -> Unit, dto: StoryAuthorDto): () -> Unit = { onOpenProfile(dto.pelvevexId) }
