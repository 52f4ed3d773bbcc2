package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Текстовый слой сторис. Содержимое/стиль/цвет — в observable-полях (UI
 * перерисовывается по ним).
 * [align]: 0 — влево, 1 — центр, 2 — вправо.
 */
class StoryTextObject(
    text: String = "",
    style: StoryTextStyle = StoryTextStyle.CLASSIC,
    color: Int = 0xFFFFFFFF.toInt(),
    align: Int = 1,
    bgColor: Int? = null,
    strokeColor: Int? = null,
    // Размер шрифта как доля ширины холста (canvasW).
    sizeFrac: Float = TEXT_SIZE_DEFAULT,
) : StoryObject() {
    /**
     * Allowed scale range for text layers.
     */
    override val minScale get() = 0.3f
    override val maxScale get() = 4f

    /**
     * Writes trigger Compose recomposition of readers.
     */
    var text by mutableStateOf(text)
    var style by mutableStateOf(style)
    /** ARGB цвета букв. */
    var color by mutableStateOf(color)
    /**
     * Values outside 0..2 render centered.
     */
    var align by mutableStateOf(align)
    /** ARGB подложки под текстом; null — без подложки. */
    var bgColor by mutableStateOf(bgColor)
    /** ARGB обводки контуром; null — без обводки. */
    var strokeColor by mutableStateOf(strokeColor)
    /**
     * Not clamped here to TEXT_SIZE_MIN..TEXT_SIZE_MAX.
     */
    var sizeFrac by mutableStateOf(sizeFrac)
}
