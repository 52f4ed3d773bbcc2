/*
 * Adapts a no-argument long-press callback into a gesture handler that takes an Offset, ignoring
 * the position.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumRowLongPressOffset(
    private val onLongPress: () -> Unit,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {
        onLongPress()
    }
}
