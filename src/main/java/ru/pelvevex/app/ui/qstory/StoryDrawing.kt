/*
 * Rasterizes freehand strokes stored as fractional coordinates into a bitmap. renderDrawingBitmap
 * walks the strokes in list order and builds each path with pathOf and each paint with paintFor.
 * Later strokes therefore draw over earlier ones: erasers clear them, and fill strokes flood the
 * whole canvas.
 */
package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/** Толщина кисти — доля ширины холста. */
const val BRUSH_MIN = 0.004f

const val BRUSH_DEFAULT = 0.014f

const val BRUSH_MAX = 0.060f

private fun pathOf(s: StoryStroke, w: Int, h: Int): Path {
  val path = Path()
  val n = s.points.size
  if (n == 0) return path
  path.moveTo(s.points[0].x * w, s.points[0].y * h)
  if (n == 1) {
    // Одна точка — чуть сдвигаем, чтобы штрих был виден.
    path.lineTo(s.points[0].x * w + 0.1f, s.points[0].y * h)
    return path
  }
  // Each point is the control point of a quadratic curve ending halfway to the next point. For
  // points (0,0) and (1,0) with w=100, the curve ends at x=50, and the final lineTo reaches x=100.
  for (i in 1 until n) {
    val p0 = s.points[i - 1]
    val p1 = s.points[i]
    val mx = (p0.x + p1.x) / 2f * w
    val my = (p0.y + p1.y) / 2f * h
    path.quadTo(p0.x * w, p0.y * h, mx, my)
  }
  val last = s.points.last()
  path.lineTo(last.x * w, last.y * h)
  return path
}

private fun paintFor(s: StoryStroke, canvasW: Int): Paint {
  val p =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeCap = Paint.Cap.ROUND
      strokeJoin = Paint.Join.ROUND
      // Width scales with canvas width, never below 1 px. For example, 0.014 × 1080 gives about 15
      // px.
      strokeWidth = (s.widthFrac * canvasW).coerceAtLeast(1f)
      color = s.color
    }
  when (s.brush) {
    StoryBrush.MARKER -> p.alpha = 110
    StoryBrush.NEON -> p.maskFilter = BlurMaskFilter(p.strokeWidth * 0.9f, BlurMaskFilter.Blur.NORMAL)
    StoryBrush.ERASER -> p.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    else -> {}
  }
  return p
}

/**
 * Растеризует векторные штрихи в ARGB-битмап w×h. Для неоновой кисти поверх свечения
 * рисуется тонкая белая сердцевина.
 */
fun renderDrawingBitmap(o: StoryDrawingObject, w: Int, h: Int): Bitmap? {
  if (o.strokes.isEmpty() || w <= 0 || h <= 0) return null
  val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bmp)
  for (s in o.strokes) {
    if (s.fill) { canvas.drawColor(s.color); continue }
    val p = paintFor(s, w)
    val path = pathOf(s, w, h)
    canvas.drawPath(path, p)
    if (s.brush == StoryBrush.NEON) {
      // The copy keeps the paint's other settings but drops the blur, so the white core stays
      // sharp.
      val core = Paint(p).apply { maskFilter = null; color = 0xFFFFFFFF.toInt(); strokeWidth = p.strokeWidth * 0.45f }
      canvas.drawPath(path, core)
    }
  }
  return bmp
}
