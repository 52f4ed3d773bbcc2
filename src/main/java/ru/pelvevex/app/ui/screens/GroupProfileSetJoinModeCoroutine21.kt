/*
 * Sends a new join mode for the chat to the repository. On success it shows a localized notice and
 * then reloads the profile state. On failure it shows the error's message as a toast, and no
 * reload runs.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun groupProfileSetJoinModeCoroutine21(
    repository: AuthRepository,
    chatId: Long,
    mode: String,
    ctx: Context,
    toast: MutableState<String?>,
    group: MutableState<GroupDto?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<MemberDto>,
    loading: MutableState<Boolean>,
) {
    when (val r = repository.setJoinMode(chatId, mode)) {
        is ApiResult.Ok -> {
            // Only the exact string invite selects the closed notice. Any other mode, including an
            // unknown one, shows the open notice.
            val noticeRes = if (mode == "invite") R.string.notice_group_closed else R.string.notice_group_open
            setToastMessage(toast, ctx.getString(noticeRes))
            // The toast is set before this suspending reload, so the notice does not wait for the
            // reload to finish.
            groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
        }
        is ApiResult.Err -> setToastMessage(toast, r.message)
    }
}
