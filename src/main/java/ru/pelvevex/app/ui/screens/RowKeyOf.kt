/*
 * Key selector for list rows that ignores the index and returns the row's own key.
 */
package ru.pelvevex.app.ui.screens

object RowKeyOf : (Int, ChatRow) -> Any? {
    override fun invoke(p1: Int, p2: ChatRow): Any? {
        return p2.key
    }
}
