package ru.pelvevex.app.ui.qstory

/** ЛЕВЫЙ маркер: двигает начало. дельта пикселей → мс, зажим ≤60с до нового конца. */
class TrimStartDragHandler(
    private val video: StoryMediaObject,
    private val pxPerMs: Float,
) : Function1<Float, Unit> {
    override fun invoke(pxDelta: Float) {
        val deltaMs = (pxDelta / pxPerMs).toLong()
        // A trimEndMs of 0 or less means no end is set yet, so the full length is used.
        val end = if (video.trimEndMs > 0) video.trimEndMs else video.durationMs
        // Start stays at or after 0 and at least 1 s before the end; an end under 1 s pins it to
        // 0.
        val newStart = (video.trimStartMs + deltaMs).coerceIn(0L, (end - 1000L).coerceAtLeast(0L))
        // Caps the window at 60 s by pulling the end back.
        if (end - newStart > 60_000L) video.trimEndMs = newStart + 60_000L
        video.trimStartMs = newStart
    }
}
