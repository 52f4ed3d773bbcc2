/*
 * Double-tap handler that ignores where the tap landed and opens the page index fixed at
 * construction.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumRowTapOffset(
    private val onOpenAt: (Int) -> Unit,
    private val page: Int,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {
        onOpenAt(page)
    }
}
