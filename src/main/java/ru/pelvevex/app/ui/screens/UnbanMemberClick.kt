/*
 * Click handler that launches unbanMember in the given scope. Unlike the promote, demote and
 * allow-write handlers, it takes no menuFor state, so it leaves any open menu as it is.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal class UnbanMemberClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val member: MemberDto,
    private val onToast: (String) -> Unit,
    private val ctx: android.content.Context,
    private val onChanged: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            unbanMember(repo, chatId, member, onToast, ctx, onChanged)
        }
    }
}
