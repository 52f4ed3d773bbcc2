/*
 * Sends an unmute request for one member and reports the outcome through onToast; only on success
 * does it also call onChanged so the caller can refresh.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun allowMemberWrite(
    repo: AuthRepository,
    chatId: Long,
    member: MemberDto,
    onToast: (String) -> Unit,
    ctx: android.content.Context,
    onChanged: () -> Unit,
) {
    // Passing "off" lifts the mute. On Err the server message is shown and onChanged is skipped.
    when (val res = repo.muteMember(chatId, member.id, "off")) {
        is ApiResult.Ok -> {
            onToast(ctx.getString(R.string.member_can_write))
            onChanged()
        }

        is ApiResult.Err -> {
            onToast(res.message)
        }
    }
}
