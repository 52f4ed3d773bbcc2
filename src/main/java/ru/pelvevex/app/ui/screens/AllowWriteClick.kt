/*
 * Click handler for a member's write-permission menu item. It first closes the open member menu. A
 * muted member is then unmuted through allowMemberWrite in a coroutine, while any other member is
 * stored in muteFor so the mute dialog can open.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto

internal class AllowWriteClick(
    private val member: MemberDto,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val menuFor: MutableState<Long?>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val onToast: (String) -> Unit,
    private val ctx: android.content.Context,
    private val onChanged: () -> Unit,
    private val muteFor: MutableState<MemberDto?>,
) : () -> Unit {
    override fun invoke() {
        // The menu is cleared before either branch runs, so it closes even while the request is
        // still pending.
        menuFor.value = null
        // Muted members get unmuted right away; others open the mute dialog.
        if (member.muted) {
            // The request runs in scope, so invoke returns at once without waiting for the server.
            scope.launch {
                allowMemberWrite(repo, chatId, member, onToast, ctx, onChanged)
            }
        } else {
            muteFor.value = member
        }
    }
}
