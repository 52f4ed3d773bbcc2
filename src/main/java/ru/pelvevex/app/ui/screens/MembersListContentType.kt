/*
 * Adapts a per-member content-type function into an index-based lookup; the index must lie within
 * items.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

class MembersListContentType(
    private val contentType: (MemberDto) -> Any?,
    private val items: List<MemberDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
