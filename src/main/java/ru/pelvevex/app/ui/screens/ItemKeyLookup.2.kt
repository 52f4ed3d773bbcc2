package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.UserDto

/**
 * Turns a per-user key function into an index-based one; index must be within items.
 */
private class ItemKeyLookup(
    private val key: (UserDto) -> Any,
    private val items: List<UserDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
