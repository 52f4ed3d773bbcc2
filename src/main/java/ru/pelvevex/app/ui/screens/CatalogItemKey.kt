package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FoundGroupDto

/** Maps a list index to the key of the item at that index. */
class FoundItemKey(
    private val key: (Any) -> Any,
    private val items: List<FoundGroupDto>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
