/*
 * Turns drawing mode off by passing false to onDrawMode on every call.
 */
package ru.pelvevex.app.ui.qstory

internal class DrawModeOff(private val onDrawMode: (Boolean) -> Unit) : () -> Unit {
            override fun invoke() { onDrawMode(false) }
        }
