/*
 * Binds a fixed page index to the open callback and passes that index when invoked.
 */
package ru.pelvevex.app.ui.screens

private class AlbumRowOpenPage(
    private val onOpenAt: (Int) -> Unit,
    private val page: Int,
) : () -> Unit {
    override fun invoke() {
        onOpenAt(page)
    }
}
