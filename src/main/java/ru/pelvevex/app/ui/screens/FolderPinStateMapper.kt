/*
 * Maps a folder to a copy whose pinned flag is set to the value fixed at construction.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

private class FolderPinStateMapper(
    private val pinned: Boolean,
) : (FolderDto) -> FolderDto {
    /**
     * Applying this twice gives the same pinned value as applying it once.
     */
    override fun invoke(folder: FolderDto): FolderDto = folder.copy(pinned = pinned)
}
