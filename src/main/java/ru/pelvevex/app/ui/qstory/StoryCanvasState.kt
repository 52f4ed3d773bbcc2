package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Состояние сцены Сторис:
 *  - единый список [objects] в порядке Z (первый — самый нижний);
 *  - активный и выбранный объект, флаги прилипания и масштаб сцены;
 *  - лимиты медиа (1 видео, 8 фото) — через [canAdd].
 */
class StoryCanvasState {

    val objects: SnapshotStateList<StoryObject> = mutableStateListOf()
    var active: StoryObject? by mutableStateOf(null)

    /** Выбранный объект; хранится отдельно от [active]. */
    var selected: StoryObject? by mutableStateOf(null)

    var overTrash: Boolean by mutableStateOf(false)
    var snapX: Boolean by mutableStateOf(false)
    var snapY: Boolean by mutableStateOf(false)

    /** < 1 — режим обзора всей сцены ([canvasMode]). */
    var sceneScale: Float by mutableStateOf(1f)
    val canvasMode: Boolean get() = sceneScale < 1f

    /** Первое видео на сцене (если есть). */
    val video: StoryMediaObject? get() = videos.firstOrNull()

    /** Фото в порядке Z. */
    val photos: List<StoryMediaObject> get() = objects.filterIsInstance<StoryMediaObject>().filter { !it.isVideo }

    val videos: List<StoryMediaObject> get() = objects.filterIsInstance<StoryMediaObject>().filter { it.isVideo }

    val photoCount: Int get() = photos.size
    val videoCount: Int get() = videos.size

    /** Не больше 1 видео и 8 фото. */
    fun canAdd(isVideo: Boolean): Boolean =
        if (isVideo) videoCount < 1 else photoCount < 8

    fun add(o: StoryObject) { objects.add(o) }

    /** Переносит объект в конец списка (наверх по Z), если он есть на сцене. */
    fun bringToFront(o: StoryObject) {
        // An object that is not on the scene is not added.
        if (objects.remove(o)) objects.add(o)
    }

    /** Удаляет объект, если он удаляемый, и сбрасывает [active]/[selected], указывающие на него. */
    fun remove(o: StoryObject) {
        // A non-deletable object stays, and active/selected keep pointing at it.
        if (!o.deletable) return
        objects.remove(o)
        if (active === o) active = null
        if (selected === o) selected = null
    }

    /**
     * Есть ли на сцене хоть что-то: готовое медиа, непустой текст
     * или рисунок со штрихами (прочие объекты считаются содержимым).
     */
    val hasContent: Boolean
        get() = objects.any {
            when (it) {
                is StoryMediaObject -> it.ready
                is StoryTextObject -> it.text.isNotBlank()
                is StoryDrawingObject -> it.strokes.isNotEmpty()
                else -> true
            }
        }

    /** Ниже по Z → раньше в списке. */
    fun isTop(o: StoryObject): Boolean = objects.lastOrNull() === o
    fun isBottom(o: StoryObject): Boolean = objects.firstOrNull() === o

    /** Поднимает объект на одну позицию по Z; false, если его нет или он уже сверху. */
    fun raise(o: StoryObject): Boolean {
        val i = objects.indexOf(o); if (i < 0) return false
        if (i == objects.lastIndex) return false
        // After removeAt the list is one shorter, so i + 1 lands just above the former neighbour:
        // raising A in [A, B, C] gives [B, A, C].
        objects.removeAt(i); objects.add(i + 1, o); return true
    }

    /** Опускает объект на одну позицию по Z; false, если его нет или он уже снизу. */
    fun lower(o: StoryObject): Boolean {
        // i <= 0 covers both an absent object (-1) and the bottom one (0).
        val i = objects.indexOf(o); if (i <= 0) return false
        objects.removeAt(i); objects.add(i - 1, o); return true
    }

    /**
     * Переносит все фото сразу над видео, сохраняя их взаимный порядок.
     * Без видео или без фото ничего не делает.
     */
    fun photosAboveVideo() {
        val vid = video ?: return
        val ph = photos
        if (ph.isEmpty()) return
        // Photos are taken out before the video's index is read, because removing them shifts that
        // index.
        objects.removeAll(ph)
        val vidIdx = objects.indexOf(vid)
        // Photos were removed first, so the video is still in the list and vidIdx is at least 0.
        // Example: [P1, V, T, P2] becomes [V, T], insertAt is 1, and the result is [V, P1, P2, T].
        val insertAt = (vidIdx + 1).coerceIn(0, objects.size)
        objects.addAll(insertAt, ph)
    }
}
