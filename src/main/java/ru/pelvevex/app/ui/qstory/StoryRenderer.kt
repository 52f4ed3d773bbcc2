/*
 * Renders the story's objects into an offscreen bitmap instead of the screen. renderStory fills
 * the bitmap black and draws every object, while renderVideoOverlay leaves it transparent and
 * drops the object identical to state.video, so the result can be laid over the video. Both pass
 * each object to drawObject in list order, so later objects cover earlier ones. drawObject places
 * media and text by centre, scale and rotation, and draws drawings across the whole canvas.
 */
package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.ui.geometry.Size

// Итоговое Story в bitmap — отдельно от экрана.
// Геометрия через те же хелперы, что и на канвасе.

private fun drawObject(canvas: Canvas, o: StoryObject, canvasSize: Size, paint: Paint) {
    when (o) {
        is StoryMediaObject -> {
            // Video media draws nothing here, and a still image draws nothing until it has a
            // bitmap and ready is set.
            if (o.isVideo) return
            val bmp = o.bitmap ?: return
            if (!o.ready) return
            // The base size scaled gives the target rect around the centre; for example, base
            // 500×300 at scale 2 gives a 1000×600 rect.
            val base = o.baseSize(canvasSize)
            val w = base.width * o.scale
            val h = base.height * o.scale
            val center = o.centerPx(canvasSize)
            // Rotating about the object's own centre turns it in place, and restore undoes the
            // rotation before the next object is drawn.
            canvas.save()
            canvas.rotate(o.rotation, center.x, center.y)
            val matrix = Matrix().apply {
                // FILL maps the bitmap onto the rect separately in x and y, so if the aspect
                // ratios differ the image is stretched.
                setRectToRect(
                    RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
                    RectF(
                        center.x - w / 2, center.y - h / 2,
                        center.x + w / 2, center.y + h / 2
                    ),
                    Matrix.ScaleToFit.FILL
                )
            }
            canvas.drawBitmap(bmp, matrix, paint)
            canvas.restore()
        }

        is StoryDrawingObject -> {
            // The drawing is rendered at full canvas size and drawn at the origin, then recycled
            // because nothing uses it after this branch.
            val bmp = renderDrawingBitmap(
                o, canvasSize.width.toInt(), canvasSize.height.toInt()
            ) ?: return
            canvas.drawBitmap(bmp, 0f, 0f, paint)
            bmp.recycle()
        }

        is StoryTextObject -> {
            // The text bitmap is built against the canvas width and then scaled, so 400×100 at
            // scale 1.5 is drawn as 600×150 centred on the object.
            val tb = renderTextBitmap(o, canvasSize.width.toInt()) ?: return
            val w = tb.width * o.scale
            val h = tb.height * o.scale
            val center = o.centerPx(canvasSize)
            canvas.save()
            canvas.rotate(o.rotation, center.x, center.y)
            canvas.drawBitmap(
                tb,
                Rect(0, 0, tb.width, tb.height),
                RectF(
                    center.x - w / 2, center.y - h / 2,
                    center.x + w / 2, center.y + h / 2
                ),
                paint
            )
            canvas.restore()
            tb.recycle()
        }
    }
}

/** Экспорт картинки-сторис на чёрном фоне. */
fun renderStory(state: StoryCanvasState, outW: Int = 1080, outH: Int = 1920): Bitmap {
    val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val size = Size(outW.toFloat(), outH.toFloat())

    canvas.drawColor(android.graphics.Color.BLACK)

    // Рисуем по копии списка объектов.
    val snapshot = state.objects.toList()
    snapshot.forEach { o -> drawObject(canvas, o, size, paint) }
    return out
}

/**
 * Прозрачный bitmap с наложением всех объектов КРОМЕ видео (фото / текст /
 * рисунки) — под масштаб `outW × outH`. Null, если наложений нет или размер
 * некорректен.
 */
fun renderVideoOverlay(state: StoryCanvasState, outW: Int, outH: Int): Bitmap? {
    val video = state.video
    val overlays = state.objects.toList().filter { it !== video }
    // Returns before allocating, because createBitmap rejects zero or negative sizes.
    if (overlays.isEmpty() || outW <= 0 || outH <= 0) return null
    val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val size = Size(outW.toFloat(), outH.toFloat())
    // canvas начинается прозрачным — фон НЕ рисуем.
    overlays.forEach { o -> drawObject(canvas, o, size, paint) }
    return out
}
