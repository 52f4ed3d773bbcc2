/*
 * Keys online members as false, so an ascending sort lists them before offline ones.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

internal object GroupMemberOnlineKey : (MemberDto) -> Comparable<*> {
    override fun invoke(it: MemberDto): Comparable<*> = !it.online
}
