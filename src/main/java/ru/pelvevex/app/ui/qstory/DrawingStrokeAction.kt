/*
 * Commits a finished stroke. It adds the drawing to the canvas objects if it is absent, then
 * appends a filled stroke that uses the captured brush, color and width.
 */
package ru.pelvevex.app.ui.qstory

internal class DrawingStrokeAction(private val state: StoryCanvasState, private val drawing: StoryDrawingObject, private val brush: StoryBrush, private val brushColor: Int, private val brushWidth: Float) : () -> Unit {
                override fun invoke() {
                    if (!state.objects.contains(drawing)) state.objects.add(drawing)
                    drawing.strokes.add(StoryStroke(brush, brushColor, brushWidth, fill = true))
                }
            }
