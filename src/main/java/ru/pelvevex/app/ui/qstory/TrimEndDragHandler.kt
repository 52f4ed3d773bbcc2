package ru.pelvevex.app.ui.qstory

/** ПРАВЫЙ маркер: двигает конец. зажим ≥1с после старта и ≤60с от него. */
class TrimEndDragHandler(
    private val video: StoryMediaObject,
    private val total: Long,
    private val pxPerMs: Float,
) : Function1<Float, Unit> {
    override fun invoke(pxDelta: Float) {
        val deltaMs = (pxDelta / pxPerMs).toLong()
        // A trimEndMs of 0 or less means no end is set yet, so the full length is used.
        val end0 = if (video.trimEndMs > 0) video.trimEndMs else total
        val newEnd = (end0 + deltaMs).coerceIn(video.trimStartMs + 1000L, total)
        // Caps the window at 60 s by moving the start forward.
        if (newEnd - video.trimStartMs > 60_000L) video.trimStartMs = newEnd - 60_000L
        video.trimEndMs = newEnd
    }
}
