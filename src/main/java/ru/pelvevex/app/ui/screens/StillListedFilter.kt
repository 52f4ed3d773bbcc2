package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** True only while an item is still in the loaded media list. */
fun stillListedFilter(
    media: MutableState<List<GalleryMedia>>,
): (GalleryMedia) -> Boolean = { s -> media.value.any { it.uri == s.uri } }
