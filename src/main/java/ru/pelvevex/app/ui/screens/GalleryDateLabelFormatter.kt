package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class GalleryDateLabelFormatter(
    private val sections: List<Pair<String, List<GalleryMedia>>>,
    private val media: MutableState<List<GalleryMedia>>,
    private val context: Context,
) : Function1<Int, String> {
    override fun invoke(index: Int): String {
        val source = currentMedia(media)
        // Offset by the camera cell and one header per section.
        val actualIndex = (index - 1 - sections.size).coerceIn(0, (source.size - 1).coerceAtLeast(0))
        return source.getOrNull(actualIndex)?.let { fmtMediaDate(context, it.takenAtSec) }.orEmpty()
    }
}
