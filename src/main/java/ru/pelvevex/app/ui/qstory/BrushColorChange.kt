/*
 * Forwards a selected brush color unchanged to the wrapped onBrushColor callback.
 */
package ru.pelvevex.app.ui.qstory

internal class BrushColorChange(private val onBrushColor: (Int) -> Unit) : (Int) -> Unit {
                    override fun invoke(selected: Int) { onBrushColor(selected) }
                }
