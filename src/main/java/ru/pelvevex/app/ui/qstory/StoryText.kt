package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.abs

import ru.pelvevex.app.ui.components.QPALETTE_PRESETS

/**
 * Рендер текстовых слоёв сторис в Bitmap: текст отрисовывается через
 * TextPaint → StaticLayout.
 */

/** Текст не шире доли холста. */
private const val TEXT_BLOCK_FRACTION = 0.86f

/** Базовая палитра текста — та же, что QPALETTE_PRESETS. */
val STORY_TEXT_COLORS: List<Int> = QPALETTE_PRESETS

/** Границы и значение по умолчанию размера текста (доля ширины холста). */
const val TEXT_SIZE_MIN = 0.04f
/**
 * Sizes are fractions of canvas width. At 1080 px wide the range is about 43 to 281 px.
 */
const val TEXT_SIZE_MAX = 0.26f
const val TEXT_SIZE_DEFAULT = 0.10f

/**
 * Only 0 and 2 map explicitly. 1 and any other value render centered.
 */
private fun alignOf(align: Int): Layout.Alignment = when (align) {
    0 -> Layout.Alignment.ALIGN_NORMAL
    2 -> Layout.Alignment.ALIGN_OPPOSITE
    else -> Layout.Alignment.ALIGN_CENTER
}

/** Цвета слишком близки по яркости (разница меньше 60). */
internal fun colorsTooClose(a: Int, b: Int): Boolean = abs(luminance(a) - luminance(b)) < 60

/**
 * Rec.601 weights summing to 1000, so the result is in 0..255 (white gives 255). Alpha is ignored.
 */
private fun luminance(argb: Int): Int {
    val r = argb shr 16 and 0xFF; val g = argb shr 8 and 0xFF; val b = argb and 0xFF
    return (r * 299 + g * 587 + b * 114) / 1000
}

/** «Светлый» или «тёмный» тон по той же эвристике яркости (Rec.601). */
internal fun isLight(argb: Int): Boolean {
    val r = argb shr 16 and 0xFF; val g = argb shr 8 and 0xFF; val b = argb and 0xFF
    // Mid grey 0x808080 gives 128, so it counts as dark.
    return (r * 299 + g * 587 + b * 114) / 1000 > 150
}

/**
 * Bitmap одного текстового слоя в пиксельных размерах холста. null, если
 * текст пустой или ширина холста не положительна. Подложка (если задана)
 * рисуется под символами.
 */
fun renderTextBitmap(o: StoryTextObject, canvasW: Int): Bitmap? {
    val text = o.text
    if (text.isBlank() || canvasW <= 0) return null
    // 1080 px gives 928 px. The floor of 1 keeps StaticLayout's width positive on tiny canvases.
    val maxWidth = (canvasW * TEXT_BLOCK_FRACTION).toInt().coerceAtLeast(1)

    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = typefaceOf(o.style)
        // Default 0.10 on 1080 px gives 108 px.
        textSize = canvasW * o.sizeFrac
        color = o.color
        letterSpacing = if (o.style == StoryTextStyle.MODERN) 0.14f else 0f
    }
    val contrastBg: Int? = o.bgColor

    val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, maxWidth)
        .setAlignment(alignOf(o.align))
        .setLineSpacing(0f, 1.05f)
        .setIncludePad(false)
        .build()

    val pad = StoryPlate.padX(paint.textSize).toInt()
    val padY = StoryPlate.padY(paint.textSize).toInt()
    // Width is the full block, not the widest line, so alignment shifts lines inside the bitmap.
    val bmp = Bitmap.createBitmap(
        maxWidth + pad * 2, layout.height + padY * 2, Bitmap.Config.ARGB_8888,
    )
    val canvas = Canvas(bmp)
    canvas.translate(pad.toFloat(), padY.toFloat())

    // Подложка: скруглённый прямоугольник под каждой непустой строкой.
    if (contrastBg != null) {
        // Plates are drawn before any glyphs so text stays on top.
        val bgColor = contrastBg.toInt()
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
        val r = StoryPlate.radius(paint.textSize)
        val px = StoryPlate.sidePad(paint.textSize)
        val py = StoryPlate.vPad(paint.textSize)
        repeat(layout.lineCount) { i ->
            val w = layout.getLineWidth(i)
            // Empty lines get no plate.
            if (w <= 0f) return@repeat
            val left = layout.getLineLeft(i) - px
            canvas.drawRoundRect(left, layout.getLineTop(i) - py, left + w + px * 2, layout.getLineBottom(i) + py, r, r, bgPaint)
        }
        // Цвет текста подбирается под подложку.
        paint.color = StoryPlate.textColorOn(o.color, bgColor)
    }

    // Неон: тень в цвет текста + печать в белом.
    if (o.style == StoryTextStyle.NEON) {
        // Widest, faintest glow first. At 108 px text the blur radii are about 25.9, 13 and 6.5
        // px. This also replaces any plate-derived color with white.
        listOf(24f to 90, 12f to 130, 6f to 180).forEach { (r, a) ->
            paint.setShadowLayer(r * (paint.textSize / 100f), 0f, 0f, withAlpha(o.color, a))
            layout.draw(canvas)
        }
        // Without this the stroke and final fill would also glow.
        paint.clearShadowLayer()
        paint.color = 0xFFFFFFFF.toInt()
    }

    o.strokeColor?.let { sc ->
        val fg = paint.color
        paint.style = Paint.Style.STROKE
        // At 108 px text this gives about 8.6 px. The later fill covers its inner half.
        paint.strokeWidth = paint.textSize * 0.08f
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = sc.toInt()
        layout.draw(canvas)
        // The final fill reuses this paint, so style and color must be restored.
        paint.style = Paint.Style.FILL
        paint.color = fg
    }
    layout.draw(canvas)
    return bmp
}

private fun typefaceOf(style: StoryTextStyle): Typeface = when (style) {
    StoryTextStyle.CLASSIC -> Typeface.SANS_SERIF
    StoryTextStyle.MODERN -> Typeface.create("sans-serif-light", Typeface.NORMAL)
    StoryTextStyle.BOLD, StoryTextStyle.STRONG -> Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
    StoryTextStyle.ITALIC -> Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)
    StoryTextStyle.SERIF -> Typeface.SERIF
    StoryTextStyle.ROUNDED -> Typeface.create("sans-serif-rounded", Typeface.NORMAL)
    StoryTextStyle.NEON -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
    StoryTextStyle.TYPEWRITER -> Typeface.MONOSPACE
}

/**
 * Replaces the top byte, expecting alpha in 0..255.
 */
private fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
