/*
 * Menu action that closes the menu and puts all of the row's messages into the edit state as one
 * album.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Действие «Редактировать» в меню: альбом целиком. */
internal class EditAlbumMenuAction(
    private val row: ChatRow,
    private val menuId: MutableState<Int?>,
    private val editAlbum: MutableState<List<Msg>?>,
) : () -> Unit {
    override fun invoke() {
        setMenuId(menuId, null)
        setEditAlbum(editAlbum, row.msgs)
    }
}
