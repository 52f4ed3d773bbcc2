/*
 * Passes the message on the pager's current page to the save callback, reading currentPage when
 * invoked rather than when built.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumGallerySaveAction(
    private val onSave: (Msg) -> Unit,
    private val items: List<Msg>,
    private val pager: androidx.compose.foundation.pager.PagerState,
) : () -> Unit {
    override fun invoke() {
        onSave(items[pager.currentPage])
    }
}
