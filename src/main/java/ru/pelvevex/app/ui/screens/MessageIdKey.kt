/*
 * Returns each message's id as its key; the index is ignored.
 */
package ru.pelvevex.app.ui.screens

internal val MessageIdKey: (Int, Msg) -> Any = object : (Int, Msg) -> Any {
    override fun invoke(index: Int, m: Msg): Any = m.id
}
