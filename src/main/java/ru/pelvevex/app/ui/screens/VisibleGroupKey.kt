package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

/** Maps a list index to the key of the item at that index. */
class VisibleGroupKey(
    private val key: (Any) -> Any,
    private val items: List<GroupSummaryDto>,
) : (Int) -> Any {
    /**
     * Returned keys must be unique across the whole lazy list.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
