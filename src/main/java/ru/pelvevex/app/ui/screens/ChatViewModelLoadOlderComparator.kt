/*
 * Orders messages by ascending id, so lower ids sort first.
 */
package ru.pelvevex.app.ui.screens

class ChatViewModelLoadOlderComparator : Comparator<Msg> {
    override fun compare(a: Msg, b: Msg) = compareValues(a.id, b.id)
}
