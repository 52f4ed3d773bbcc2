/*
 * Callback taking a picked index: it closes the message menu and opens the album save prompt for
 * this row.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class AlbumSaveIndexPicked(
    private val row: ChatRow,
    private val menuId: MutableState<Int?>,
    private val saveAlbumPrompt: MutableState<Pair<List<Msg>, Int>?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        menuId.value = null
        saveAlbumPrompt.value = row.msgs to index
    }
}
