package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText

/**
 * Маркеры списков — не текст в поле, а рисунок поверх layout'а:
 * маркер ставится только на первой визуальной строке блока (не на
 * переносе), а нумерация продолжается среди идущих подряд элементов списка.
 */
internal class RichTextFieldMarkers(
    private val state: RichFieldState,
    private val measurer: TextMeasurer,
    private val markerStyle: TextStyle,
    private val layout: MutableState<TextLayoutResult?>,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        // The text is drawn first so that markers paint on top of it.
        drawScope.drawContent()
        // Before the first layout there is no result, so only text is drawn.
        val res = layout.value ?: return
        val text = state.value.text
        val lineCount = res.lineCount
        var number = 0
        var inList = false
        for (line in 0 until lineCount) {
            val start = res.getLineStart(line)
            // A block starts only at offset 0 or right after a newline; wrapped lines do not.
            val first = start == 0 || text.getOrNull(start - 1) == '\n'
            val end = res.getLineEnd(line, visibleEnd = true)
            val listType = if (first) state.listMarkerAt(start, end) else null
            if (listType == null) {
                // Only a plain first line resets the count; wrapped lines keep it.
                if (first) {
                    number = 0
                    inList = false
                }
            } else {
                // Обычный абзац сбрасывает отсчёт — новый список начинается с единицы.
                if (listType == "number" && inList) number++ else number = 1
                // Three number items in a row draw 1., 2. and 3.
                val marker = if (listType == "number") "$number." else "•"
                val measured = measurer.measure(AnnotatedString(marker), markerStyle)
                // Placed at the left edge, level with the top of the line.
                drawScope.drawText(measured, topLeft = Offset(0f, res.getLineTop(line)))
                inList = listType == "number"
            }
        }
    }
}
