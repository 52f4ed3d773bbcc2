package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

/**
 * Binds m now. The callback receives pelvevexId, not id.
 */
internal fun openMemberAction(onOpenUser: (String) -> Unit, m: MemberDto): () -> Unit = {
    onOpenUser(m.pelvevexId)
}
