package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

// Ширина кадра при экспорте видео.
const val STORY_VIDEO_OUT_W = 720

// Пропорция холста Story (9:16).
const val STORY_ASPECT = 9f / 16f

internal const val STORY_MIN_VIDEO_MS = 1_000L
// Сторисы — с лимитом видео (60с) и фото (8): в одном можно положить только ОДНО видео.
internal const val STORY_MAX_VIDEOS = 1
internal const val STORY_MAX_PHOTOS = 8
// Лимит длительности видео в кадре — 60с.
internal const val STORY_MAX_VIDEO_MS = 60_000L

// ---------------- Масштаб сцены + модель координат объектов ----------------
// «Фактор перспективы» от размера сцены: 1.0 = ближний план (на весь холст), меньше = даль.
const val STORY_SCENE_MIN = 0.34f   // самый дальний
const val STORY_SCENE_MAX = 1.0f    // ближний, на весь холст
const val STORY_SCENE_OPEN = 0.45f  // старт подъёма холста
/**
 * 1080 / 1920 = 9 / 16, the same as STORY_ASPECT.
 */
const val STORY_OUT_W = 1080        // экспорт 1080×1920
const val STORY_OUT_H = 1920

/** Обратно из нормализованной точки в пиксели. */
fun StoryObject.centerPx(canvas: Size): Offset =
    Offset(center.x * canvas.width, center.y * canvas.height)

/** Центр объекта в пределах холста (с запасом 5% за край). */
fun StoryObject.insideFrame(): Boolean =
    center.x > -0.05f && center.x < 1.05f && center.y > -0.05f && center.y < 1.05f

/** Ограничивает нормализованный центр областью сцены с учётом её масштаба. */
fun clampToScene(c: Offset, sceneScale: Float = 1f): Offset {
    // sceneScale is clamped first, so zero or negative values never reach the division. Example:
    // scale 1.0 gives m = 0.65 and a range of [-0.15, 1.15]. Scale 0.34 gives m ≈ 1.62 and a range
    // of ≈ [-1.12, 2.12]. A farther scene allows centres farther off the canvas.
    val m = 0.5f / sceneScale.coerceIn(STORY_SCENE_MIN, STORY_SCENE_MAX) + 0.15f
    // Both axes use the same margin, centred on 0.5.
    return Offset(
        c.x.coerceIn(0.5f - m, 0.5f + m),
        c.y.coerceIn(0.5f - m, 0.5f + m),
    )
}

/** Дельта пальца в пикселях → доля холста (0, если размер холста нулевой). */
fun dragToNormalized(dragPx: Offset, canvas: Size): Offset =
    Offset(
        if (canvas.width > 0f) dragPx.x / canvas.width else 0f,
        if (canvas.height > 0f) dragPx.y / canvas.height else 0f,
    )

/** «Магнит к центру»: пока без притяжения — точка без изменений, флаги false. */
fun snapToCenter(c: Offset, threshold: Float = 0f): Triple<Offset, Boolean, Boolean> =
    Triple(c, false, false)
