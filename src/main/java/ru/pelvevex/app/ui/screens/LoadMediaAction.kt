package ru.pelvevex.app.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** The action that loads the gallery off the main thread. */
val loadMediaAction: CoroutineScope.(Context) -> List<GalleryMedia> = { ctx ->
    queryGalleryMedia(ctx)
}
