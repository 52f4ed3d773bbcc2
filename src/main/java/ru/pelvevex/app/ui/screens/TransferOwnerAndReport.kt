/*
 * Asks the repository to make member m the chat's owner and reports the result through onToast.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun transferOwnerAndReport(
    repository: AuthRepository,
    chatId: Long,
    m: MemberDto,
    onToast: (String) -> Unit,
    ctx: Context,
    onChanged: () -> Unit,
) {
    // onChanged runs only after a successful transfer, following the notice that names the new
    // owner. An error shows just its message.
    when (val r = repository.transferOwner(chatId, m.id)) {
        is ApiResult.Ok -> {
            onToast(ctx.getString(R.string.notice_new_owner, m.name))
            onChanged()
        }
        is ApiResult.Err -> onToast(r.message)
    }
}
