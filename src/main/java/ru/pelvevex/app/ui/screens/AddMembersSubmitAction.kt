/*
 * Adds the selected users to a chat when invoked as a click handler. It launches the request on
 * the given scope and returns at once. Progress and errors are reported through the shared busy
 * and error states.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto

// ─────────────────────────── Submit ───────────────────────────

internal class AddMembersSubmitAction(
    private val scope: CoroutineScope,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val selected: SnapshotStateList<UserDto>,
    private val onDone: (Int) -> Unit,
    private val busyState: MutableState<Boolean>,
    private val errState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busyState.value = true
            errState.value = null
            // Ids are read before the request, in selection order.
            val ids = selected.map { it.id }
            val res = repo.addMembers(chatId, ids)
            // On success the caller gets the number of selected users, so three picked users give
            // onDone(3); on failure the server message goes to errState.
            when (res) {
                is ApiResult.Ok -> onDone(selected.size)
                is ApiResult.Err -> errState.value = res.message
            }
            busyState.value = false
        }
    }
}
