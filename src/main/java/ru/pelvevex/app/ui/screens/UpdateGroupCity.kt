package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CityDto

// Saves the picked city id without a country code. On failure the
// previous city id and name are restored.
suspend fun updateGroupCity(
    repo: AuthRepository,
    chatId: Long,
    picked: CityDto?,
    prevId: String?,
    prevName: String?,
    ctx: Context,
    geoCityId: MutableState<String?>,
    geoCityName: MutableState<String?>,
    err: MutableState<String?>,
    okMsg: MutableState<String?>,
) {
    // A null pick is sent as an empty city id.
    val cid = picked?.id.orEmpty()
    // The country code is null here, while a country change sends a code.
    val r = repo.updateGroupGeo(chatId, null, cid)
    if (r is ApiResult.Err) {
        // Only the city fields are restored, because this call sent no country.
        geoCityId.value = prevId
        geoCityName.value = prevName
        err.value = r.message
    } else {
        okMsg.value = ctx.getString(R.string.notice_saved)
    }
}
