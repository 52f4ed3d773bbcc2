/*
 * Renders one page of the members pager. For page index i it takes the member list from
 * membersPanelMembersOf and, if that list is empty, shows a centred, muted message. Otherwise it
 * hands the list to MembersList along with the role, chat, repository and callbacks this object
 * was built with. One instance can serve every page, since only i varies between calls.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class MembersPanelPage(
    private val myRole: String,
    private val chatId: Long,
    private val repo: AuthRepository,
    private val onOpenUser: (MemberDto) -> Unit,
    private val onChanged: () -> Unit,
    private val onToast: (String) -> Unit,
    private val members: List<MemberDto>,
) {

    @Composable
    fun PagerScope.Content(i: Int) {
    val list = membersPanelMembersOf(members, i)
    if (list.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Pages 1 and 2 have their own empty texts. Any other index, page 0 included, falls
            // back to the generic empty-state string.
            val emptyRes =
                when (i) {
                1 -> R.string.members_only_owner
                2 -> R.string.members_blocked_empty
                else -> R.string.state_empty
            }
            Text(
                stringResource(emptyRes),
                color = LocalPelvevexColors.current.textSecondary,
                fontSize = 13.sp,
            )
        }
    } else {
        MembersList(
            list = list,
            myRole = myRole,
            chatId = chatId,
            repo = repo,
            onOpenUser = onOpenUser,
            onChanged = onChanged,
            onToast = onToast,
            modifier = Modifier.fillMaxSize(),
            unblockModifies = i == 2,
        )
    }
    }
}
