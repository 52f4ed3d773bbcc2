/*
 * Opens this member's menu by storing member.id in menuFor, the same state that ClearMemberMenu
 * resets to null.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.MemberDto

internal class SelectMemberMenu(
    private val member: MemberDto,
    private val menuFor: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        menuFor.value = member.id
    }
}
