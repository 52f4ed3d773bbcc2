/*
 * Click handler that closes the member menu and then runs demoteMember in the given coroutine
 * scope. It passes its stored chat, member and callbacks straight through, so the toasts and the
 * refresh come from demoteMember.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal class DemoteMemberClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val menuFor: MutableState<Long?>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val member: MemberDto,
    private val onToast: (String) -> Unit,
    private val ctx: android.content.Context,
    private val onChanged: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Clearing menuFor before the launch hides the menu immediately, without waiting for the
        // server reply.
        menuFor.value = null
        scope.launch {
            demoteMember(repo, chatId, member, onToast, ctx, onChanged)
        }
    }
}
