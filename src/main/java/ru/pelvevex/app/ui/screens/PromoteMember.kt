/*
 * Raises one member's role to "assistant" and reports the outcome through onToast; on success it
 * also calls onChanged so the caller can reload.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun promoteMember(
    repo: AuthRepository,
    chatId: Long,
    member: MemberDto,
    onToast: (String) -> Unit,
    ctx: android.content.Context,
    onChanged: () -> Unit,
) {
    // On Err only res.message is shown and onChanged is never called, so the caller's state stays
    // unchanged.
    when (val res = repo.setMemberRole(chatId, member.id, "assistant")) {
        is ApiResult.Ok -> {
            onToast(ctx.getString(R.string.notice_member_promoted))
            onChanged()
        }

        is ApiResult.Err -> {
            onToast(res.message)
        }
    }
}
