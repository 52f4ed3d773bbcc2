/*
 * Halves a total with integer division, which truncates toward zero, so -7 gives -3.
 */
package ru.pelvevex.app.ui.qstory

internal object HalfValueSecond : (Int) -> Int {
            override fun invoke(total: Int) = total / 2
        }
