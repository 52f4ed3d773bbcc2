/*
 * Saves or clears a group's public alias, then shows the outcome in shared UI state and a toast.
 * run is a suspend function, so the caller must start it from a coroutine. busyState stays true
 * for the whole request and is reset after either result.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

// ─────────────────────────── @id group ───────────────────────────

internal class GroupAliasSaveTask(
    private val repo: AuthRepository,
    private val chatId: Long,
    private val ctx: Context,
    private val onSaved: (String?) -> Unit,
    private val busyState: MutableState<Boolean>,
    private val inputState: MutableState<String>,
    private val okFreeState: MutableState<Boolean?>,
    private val reasonState: MutableState<String?>,
) {
    suspend fun run() {
        busyState.value = true
        // Surrounding whitespace is removed before sending, so "  team " is saved as "team".
        val value = inputState.value.trim()
        val res = repo.setAlias(chatId, value)
        when (res) {
            is ApiResult.Ok -> {
                // An empty alias means the public id was removed
                val applied = inputState.value.trim().ifBlank { null }
                Toast.makeText(
                    ctx,
                    if (applied == null) ctx.getString(R.string.notice_public_id_removed)
                    else ctx.getString(R.string.notice_public_id_saved, applied),
                    Toast.LENGTH_SHORT,
                ).show()
                // The caller receives the trimmed alias, or null when it was blank, so input of
                // only spaces gives onSaved(null).
                onSaved(applied)
            }
            is ApiResult.Err -> {
                // Besides the toast, a failure sets okFreeState to false and keeps the server
                // message in reasonState.
                okFreeState.value = false
                reasonState.value = res.message
                Toast.makeText(ctx, res.message, Toast.LENGTH_SHORT).show()
            }
        }
        busyState.value = false
    }
}
