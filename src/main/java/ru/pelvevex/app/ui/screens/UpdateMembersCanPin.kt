package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

// Saves the "members can pin" right; on failure the toggle goes back to
// its previous value.
suspend fun updateMembersCanPin(
    repo: AuthRepository,
    chatId: Long,
    on: Boolean,
    ctx: Context,
    prev: Boolean,
    okMsg: MutableState<String?>,
    membersCanPin: MutableState<Boolean>,
    err: MutableState<String?>,
) {
    // The notice text follows the new value: on and off each have their own string.
    when (val r = repo.setMembersCanPin(chatId, on)) {
        is ApiResult.Ok -> okMsg.value =
            ctx.getString(if (on) R.string.pin_rights_on else R.string.pin_rights_off)
        is ApiResult.Err -> {
            // Puts the toggle back to prev so it does not show an unsaved value.
            membersCanPin.value = prev
            err.value = r.message
        }
    }
}
