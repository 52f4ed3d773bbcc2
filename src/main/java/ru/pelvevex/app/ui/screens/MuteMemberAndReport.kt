/*
 * Asks the repository to mute member m in the chat, passing d through unchanged, and reports the
 * outcome through onToast.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun muteMemberAndReport(
    repository: AuthRepository,
    chatId: Long,
    m: MemberDto,
    d: String,
    onToast: (String) -> Unit,
    ctx: Context,
    onChanged: () -> Unit,
) {
    // On success, a notice naming the member is shown and then onChanged runs. On failure, only
    // the error's message is shown and onChanged is skipped.
    when (val r = repository.muteMember(chatId, m.id, d)) {
        is ApiResult.Ok -> {
            onToast(ctx.getString(R.string.notice_member_cant_write, m.name))
            onChanged()
        }
        is ApiResult.Err -> onToast(r.message)
    }
}
