package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

/**
 * The result depends only on the constructor flag, never on the folder's current pin state.
 */
private class FolderPinToggleMapper(
    private val pinned: Boolean,
) : (FolderDto) -> FolderDto {
    // Applies the opposite of the given pin state.
    override fun invoke(folder: FolderDto): FolderDto = folder.copy(pinned = !pinned)
}
