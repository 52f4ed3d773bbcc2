package ru.pelvevex.app.ui.screens

/** Map a media item to its URI string key. */
val mediaUriString: (GalleryMedia) -> String = { it.uri.toString() }
