/*
 * Draws one row of a lazy member list, taking the member at the given index from items and showing
 * avatar, online dot, name, role badge, a status line and moderation controls. Clicks on the row
 * go to onOpenUser. Moderation goes through state holders shared with the hosting screen. menuFor
 * holds the id of the member whose dropdown is open. muteFor, transferTarget and transferStep are
 * passed on to MemberActionsMenu, and unblocking is delegated to UnbanMemberClick with the
 * coroutine scope, repository and chat id.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

// Строка списка участников группы: аватар, имя, роль, статус и действия модерации.

internal class MemberListItemContent(
    private val items: List<MemberDto>,
    private val onOpenUser: (MemberDto) -> Unit,
    private val showUnban: Boolean,
    private val isAdmin: Boolean,
    private val isOwner: Boolean,
    private val scope: CoroutineScope,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val onToast: (String) -> Unit,
    private val ctx: Context,
    private val onChanged: () -> Unit,
    private val menuFor: MutableState<Long?>,
    private val muteFor: MutableState<MemberDto?>,
    private val transferTarget: MutableState<MemberDto?>,
    private val transferStep: MutableState<Int>,
) {
    /**
     * Being an operator, an instance can be called like a lambda as lazy item content; index must
     * lie in 0 until items.size, or the lookup below throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") itemScope: LazyItemScope,
        index: Int,
    ) {
        val m = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onOpenUser, m) { { onOpenUser(m) } })
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                ChatAvatar(m.name, 42.dp, m.avatarUrl)
                if (m.online) {
                    // The outer 12dp circle filled with the background colour, padded by 2dp,
                    // leaves an 8dp inner circle in the success colour, so the dot gets a ring
                    // that separates it from the avatar.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(12.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.background)
                            .padding(2.dp)
                            .clip(CircleShape)
                            .background(LocalPelvevexColors.current.success),
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name column all width left after the avatar and the trailing
            // controls, so a long name is cut to one ellipsized line instead of pushing the
            // buttons off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = m.name,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The badge is skipped only for the exact role string "member"; any other
                    // value, including an unknown one, gets a badge.
                    if (m.role != "member") {
                        Spacer(Modifier.width(6.dp))
                        RoleBadge(m.role)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Banned takes precedence over muted: a member who is both shows the blocked
                    // mark in the error colour and no countdown; only a member who is neither
                    // shows the @ handle.
                    val tail = when {
                        m.banned -> stringResource(R.string.member_blocked_mark)
                        m.muted -> stringResource(R.string.member_muted_mark)
                        else -> "@" + m.pelvevexId
                    }
                    val tailColor = if (m.banned) MaterialTheme.colorScheme.error
                    else LocalPelvevexColors.current.textMuted
                    Text(
                        text = tail,
                        color = tailColor,
                        fontSize = 11.5.sp,
                    )
                    // This repeats the muted-but-not-banned case of the tail above, so the
                    // countdown appears only next to the muted mark.
                    if (m.muted && !m.banned) {
                        Spacer(Modifier.width(5.dp))
                        MuteCountdown(m.mutedUntil)
                    }
                }
            }
            // The unblock button needs both the caller's showUnban flag and the same canModerate
            // check that gates the menu, so it never appears on a row without the actions icon.
            if (showUnban && m.canModerate(isAdmin, isOwner)) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(LocalPelvevexColors.current.brandGradient)
                        .clickable(onClick = UnbanMemberClick(scope, repo, chatId, m, onToast, ctx, onChanged))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = stringResource(R.string.action_unblock),
                        color = LocalPelvevexColors.current.onBrand,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.width(8.dp))
            }
            // Every row shares menuFor, which holds one id at a time, so clicking this icon stores
            // m.id and any other open menu closes because its id no longer matches.
            if (m.canModerate(isAdmin, isOwner)) {
                Box(contentAlignment = Alignment.TopStart) {
                    Icon(
                        painter = painterResource(R.drawable.ic_more),
                        contentDescription = stringResource(R.string.member_actions),
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = remember(m) { { menuFor.value = m.id } }),
                        tint = LocalPelvevexColors.current.textSecondary,
                    )
                    DropdownMenu(
                        expanded = menuFor.value == m.id,
                        onDismissRequest = remember { { menuFor.value = null } },
                        modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    ) {
                        // The menu gets the shared state holders and callbacks unchanged, so
                        // whatever it changes is seen by the screen that owns them.
                        MemberActionsMenu(
                            m = m, isOwner = isOwner, scope = scope, repo = repo,
                            chatId = chatId, menuFor = menuFor, muteFor = muteFor,
                            transferTarget = transferTarget, transferStep = transferStep,
                            ctx = ctx, onToast = onToast, onChanged = onChanged,
                        )
                    }
                }
            }
        }
        // The 70dp start inset equals 16dp row padding plus the 42dp avatar plus the 12dp spacer,
        // so the divider begins under the text column, not under the avatar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 70.dp)
                .height(1.dp)
                .background(LocalPelvevexColors.current.border.copy(alpha = 0.3f)),
        )
    }
}
