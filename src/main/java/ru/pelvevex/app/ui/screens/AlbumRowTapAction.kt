/*
 * Wraps a no-argument tap callback as an Offset handler and discards the tap position.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumRowTapAction(
    private val onTap: () -> Unit,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {
        onTap()
    }
}
