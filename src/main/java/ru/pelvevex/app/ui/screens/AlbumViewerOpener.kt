package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Открытие альбома во вьюере с заданного фото. */
internal class AlbumViewerOpener(
    private val row: ChatRow,
    private val albumViewer: MutableState<Pair<List<Msg>, Int>?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The index counts within row.msgs, the whole album list.
        setAlbumViewer(albumViewer, row.msgs to index)
    }
}
