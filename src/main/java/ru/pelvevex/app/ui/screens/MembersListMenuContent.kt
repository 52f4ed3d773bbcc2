/*
 * Builds the per-member menu entries as a composable over ColumnScope. Owners also get the
 * promote/demote and transfer entries. The kick and block entries clear menuFor, call the
 * repository on scope, toast the result and call onChanged only on success. Mute and transfer are
 * handed off through the shared muteFor, transferTarget and transferStep states.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

// Dropdown menu with the moderation actions for a single group member.
internal class MembersListMenuContent(
    private val isOwner: Boolean,
    private val m: MemberDto,
    private val scope: CoroutineScope,
    private val menuFor: MutableState<Long?>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val onToast: (String) -> Unit,
    private val ctx: Context,
    private val onChanged: () -> Unit,
    private val muteFor: MutableState<MemberDto?>,
    private val transferTarget: MutableState<MemberDto?>,
    private val transferStep: MutableState<Int>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Role is compared with the exact string "assistant": that role gets demote with the close
        // icon, and any other role gets promote with the check icon.
        if (isOwner) {
            MsgMenuItem(
                text = if (m.role == "assistant") stringResource(R.string.member_demote)
                       else stringResource(R.string.member_promote),
                icon = if (m.role == "assistant") R.drawable.ic_close else R.drawable.ic_check,
                onClick = if (m.role == "assistant") DemoteMemberClick(scope, menuFor, repo, chatId, m, onToast, ctx, onChanged)
                          else PromoteMemberClick(scope, menuFor, repo, chatId, m, onToast, ctx, onChanged))
        }
        // The label follows the current muted flag, while the click work, including any use of
        // muteFor, is done by AllowWriteClick.
        MsgMenuItem(
            text = if (m.muted) stringResource(R.string.member_allow_write)
                   else stringResource(R.string.member_deny_write),
            icon = R.drawable.ic_notifications_off,
            onClick = AllowWriteClick(m, scope, menuFor, repo, chatId, onToast, ctx, onChanged, muteFor))
        // menuFor is cleared synchronously before the coroutine starts, so it changes even when
        // the request later fails.
        MsgMenuItem(stringResource(R.string.member_kick), R.drawable.ic_delete, danger = true, onClick = {
            menuFor.value = null
            scope.launch {
                // Only Ok calls onChanged; Err shows the result's message and skips the refresh.
                when (val res = repo.kickMember(chatId, m.id)) {
                    is ApiResult.Ok -> {
                        onToast(ctx.getString(R.string.notice_member_kicked))
                        onChanged()
                    }
                    is ApiResult.Err -> onToast(res.message)
                }
            }
        })
        MsgMenuItem(
            text = if (m.banned) stringResource(R.string.action_unblock)
                   else stringResource(R.string.action_block),
            icon = R.drawable.ic_block,
            danger = !m.banned,
            onClick = {
            menuFor.value = null
            scope.launch {
                // The request asks for the opposite of the captured flag: banned=false sends true,
                // and the toast then picks notice_blocked because m still holds the old value.
                when (val res = repo.banMember(chatId, m.id, !m.banned)) {
                    is ApiResult.Ok -> {
                        onToast(ctx.getString(
                            if (m.banned) R.string.notice_unblocked
                            else R.string.notice_blocked))
                        onChanged()
                    }
                    is ApiResult.Err -> onToast(res.message)
                }
            }
        })
        if (isOwner) {
            // No request is sent here; m becomes transferTarget and transferStep becomes 1 for
            // whatever reads those states.
            MsgMenuItem(stringResource(R.string.member_transfer), R.drawable.ic_check, danger = true, onClick = {
                menuFor.value = null
                transferTarget.value = m
                transferStep.value = 1
            })
        }
    }
}
