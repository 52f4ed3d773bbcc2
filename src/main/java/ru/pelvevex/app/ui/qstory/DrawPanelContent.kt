/*
 * Renders the drawing panel inside an animated visibility block and wires the brush, color and
 * width controls to their callbacks. When a stroke finishes, the drawing is put into the canvas
 * objects list if it is not already there, and a filled stroke built from the current brush
 * settings is appended to it. The stroke handler and the exit handler are remembered, so they are
 * rebuilt only when the values they capture change. A trace section wraps the body only while a
 * trace is in progress.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DrawPanelContent(private val drawing: StoryDrawingObject, private val brush: StoryBrush, private val onBrush: (StoryBrush) -> Unit, private val brushColor: Int, private val onBrushColor: (Int) -> Unit, private val brushWidth: Float, private val onBrushWidth: (Float) -> Unit, private val state: StoryCanvasState, private val onDrawMode: (Boolean) -> Unit) {
                @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                    if (isTraceInProgress()) {
                        traceEventStart(2142383388, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:277)")
                    }
                    QStoryDrawPanel(
                        selected = drawing,
                        brush = brush, onBrush = onBrush,
                        color = brushColor, onColor = onBrushColor,
                        width = brushWidth, onWidth = onBrushWidth,
                        onStrokeFinished = remember(state, drawing, brush, brushColor, brushWidth) {
                            {
                                // The contains check means the drawing joins state.objects only on
                                // its first finished stroke, and later strokes only extend it.
                                if (!state.objects.contains(drawing)) state.objects.add(drawing)
                                // The stroke takes the brush, color and width captured when this
                                // instance was built, with fill set to true.
                                drawing.strokes.add(StoryStroke(brush, brushColor, brushWidth, fill = true))
                            }
                        }, onDrawMode = remember(onDrawMode) { { onDrawMode(false) } }
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
