/*
 * A content-type function that returns null for every member, ignoring its argument.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

object MembersListNullContentType : (MemberDto) -> Nothing? {
    override fun invoke(item: MemberDto) = null
}
