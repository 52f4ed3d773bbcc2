/*
 * Submits a new group as a suspend lambda. It marks the form busy and clears the old error, sends
 * the trimmed title with the ids of the selected users, then passes the result data and title to
 * onCreated or stores the error message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto

private class CreateGroupSubmit(
    private val repo: AuthRepository,
    private val selected: SnapshotStateList<UserDto>,
    private val onCreated: (Any?, String) -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val title: MutableState<String>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        busy.value = true; err.value = null
        val r = repo.createGroup(title.value.trim(), selected.map { it.id })
        if (r is ApiResult.Ok) onCreated(r.data, title.value.trim()) else if (r is ApiResult.Err) err.value = r.message
        // Busy is cleared after either outcome; any other result type sets no error.
        busy.value = false
    }

}
