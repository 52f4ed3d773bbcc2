/*
 * Installs tap detection on a pointer input scope. A double tap opens the given page, and long
 * press and single tap go to their own callbacks.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures

internal suspend fun androidx.compose.ui.input.pointer.PointerInputScope.albumRowTapGestures(
    onOpenAt: (Int) -> Unit,
    page: Int,
    onLongPress: () -> Unit,
    onTap: () -> Unit,
) {
    // Because onDoubleTap is supplied, a single tap is reported only after the double-tap timeout
    // passes with no second tap.
    detectTapGestures(
        onDoubleTap = AlbumRowTapOffset(
            onOpenAt = onOpenAt,
            page = page
        ),
        onLongPress = AlbumRowLongPressOffset(onLongPress = onLongPress),
        onTap = AlbumRowTapAction(onTap = onTap)
    )
}
