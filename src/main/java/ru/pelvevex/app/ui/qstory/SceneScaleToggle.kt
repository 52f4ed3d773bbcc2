/*
 * Sets the scene scale from the canvas mode flag: 1 when canvasMode is true, otherwise 0.45.
 */
package ru.pelvevex.app.ui.qstory

internal class SceneScaleToggle(private val state: StoryCanvasState) : () -> Unit {
                        override fun invoke() {
                            state.sceneScale = if (state.canvasMode) 1f else 0.45f
                        }
                    }
