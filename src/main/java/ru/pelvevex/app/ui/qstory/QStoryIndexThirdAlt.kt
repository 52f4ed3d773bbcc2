/*
 * The same truncating division by three as QStoryIndexThird, so 8 maps to 2.
 */
package ru.pelvevex.app.ui.qstory

internal object QStoryIndexThirdAlt : Function1<Int, Int> {
    override fun invoke(value: Int) = value / 3
}
