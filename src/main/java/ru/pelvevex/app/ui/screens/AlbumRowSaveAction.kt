/*
 * Calls the save callback with the pager's current page index, read when invoked rather than when
 * built.
 */
package ru.pelvevex.app.ui.screens

private class AlbumRowSaveAction(
    private val onSave: (Int) -> Unit,
    private val pager: androidx.compose.foundation.pager.PagerState,
) : () -> Unit {
    override fun invoke() {
        onSave(pager.currentPage)
    }
}
