/*
 * Reports the canvas size to onCanvasSize as whole numbers, truncating each float and raising any
 * result below 1 to 1.
 */
package ru.pelvevex.app.ui.qstory

import kotlinx.coroutines.CoroutineScope

internal class CanvasSizeReporter(private val onCanvasSize: (Int, Int) -> Unit, private val canvasW: Float, private val canvasH: Float) {
            suspend operator fun invoke(scope: CoroutineScope) {
                // For example, 0.6f by 300.9f is reported as 1 by 300.
                onCanvasSize(canvasW.toInt().coerceAtLeast(1), canvasH.toInt().coerceAtLeast(1))
            }
        }
