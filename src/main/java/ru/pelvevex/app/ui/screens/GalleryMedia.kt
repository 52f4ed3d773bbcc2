package ru.pelvevex.app.ui.screens

import android.net.Uri

/** Одно фото/видео. */
data class GalleryMedia(
    val uri: Uri, val isVideo: Boolean, val durationMs: Long,
    val takenAtSec: Long = 0L,   // in seconds
)
