/*
 * Turns a per-member key function into an index-based lookup over items; an out-of-range index
 * throws.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

class MembersListKey(
    private val key: (MemberDto) -> Any,
    private val items: List<MemberDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
