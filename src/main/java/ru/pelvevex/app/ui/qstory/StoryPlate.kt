package ru.pelvevex.app.ui.qstory

import android.graphics.Color

/**
 * Единые пропорции «плашки» относительно размера шрифта в пикселях.
 * Текст под плашку: выбор контрастного цвета.
 */
object StoryPlate {
    /**
     * Padding scales with font size; at 100 px, padX is 32 and padY is 22.
     */
    fun padX(fontPx: Float) = fontPx * 0.32f
    fun padY(fontPx: Float) = fontPx * 0.22f
    /** Вертикальный паддинг «бочки» (тоньше прямоугольной). */
    fun vPad(fontPx: Float) = padY(fontPx) * 0.35f
    /** Боковой паддинг «бочки». */
    fun sidePad(fontPx: Float) = padX(fontPx) * 0.5f
    fun radius(fontPx: Float) = fontPx * 0.22f

    /** Контрастный цвет текста под плашку. Без плашки — сам цвет (на фоне сцены). */
    fun textColorOn(textColor: Int, bg: Int?): Int {
        // A plate under half opacity leaves the text on the scene, so its color is kept; it
        // changes only when too close to the plate.
        if (bg == null || Color.alpha(bg) < 128) return textColor
        if (!colorsTooClose(textColor, bg)) return textColor
        return if (isLight(bg)) Color.BLACK else Color.WHITE
    }
}
