/*
 * Reports the album's page count as a function returning the item list size.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumGalleryPageCount(
    private val items: List<Msg>,
) : () -> Int {
    override fun invoke(): Int = items.size
}
