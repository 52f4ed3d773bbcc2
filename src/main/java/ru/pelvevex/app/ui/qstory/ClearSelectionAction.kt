/*
 * Deselects the current story object by setting the shared state's selection to null.
 */
package ru.pelvevex.app.ui.qstory

internal class ClearSelectionAction(private val state: StoryCanvasState) : () -> Unit {
                    override fun invoke() { state.selected = null }
                }
