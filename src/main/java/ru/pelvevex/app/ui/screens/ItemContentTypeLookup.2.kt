package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.UserDto

/**
 * Turns a per-user content type function into an index-based one; index must be within items.
 */
private class ItemContentTypeLookup(
    private val contentType: (UserDto) -> Any?,
    private val items: List<UserDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
