/*
 * Lifts a member's ban by calling banMember with false. On success it toasts the localized notice
 * and calls onChanged; on failure it toasts only the server message.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun unbanMember(
    repo: AuthRepository,
    chatId: Long,
    member: MemberDto,
    onToast: (String) -> Unit,
    ctx: android.content.Context,
    onChanged: () -> Unit,
) {
    when (val res = repo.banMember(chatId, member.id, false)) {
        is ApiResult.Ok -> {
            onToast(ctx.getString(R.string.notice_unblocked))
            onChanged()
        }

        is ApiResult.Err -> {
            onToast(res.message)
        }
    }
}
