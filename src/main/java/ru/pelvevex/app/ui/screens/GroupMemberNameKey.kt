/*
 * Supplies a member's lowercased name as a sort key, so ordering ignores letter case.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

internal object GroupMemberNameKey : (MemberDto) -> Comparable<*> {
    override fun invoke(it: MemberDto): Comparable<*> = it.name.lowercase()
}
