/*
 * Integer division by three that truncates toward zero: 7 gives 2, -7 gives -2.
 */
package ru.pelvevex.app.ui.qstory

internal object QStoryIndexThird : Function1<Int, Int> {
    override fun invoke(value: Int) = value / 3
}
