package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CountryDto

// Saves the picked country together with an empty city id. On failure the
// previous country and city are restored.
suspend fun updateGroupCountry(
    repo: AuthRepository,
    chatId: Long,
    picked: CountryDto?,
    prevCC: String?,
    prevCN: String?,
    prevCID: String?,
    prevCiN: String?,
    ctx: Context,
    geoCC: MutableState<String?>,
    geoCN: MutableState<String?>,
    geoCID: MutableState<String?>,
    geoCiN: MutableState<String?>,
    err: MutableState<String?>,
    okMsg: MutableState<String?>,
) {
    // A null pick is sent as an empty country code.
    val code = picked?.code.orEmpty()
    // Every country change also sends an empty city id.
    val r = repo.updateGroupGeo(chatId, code, "")
    if (r is ApiResult.Err) {
        // The city fields are restored too, because this call sent an empty city id.
        geoCC.value = prevCC
        geoCN.value = prevCN
        geoCID.value = prevCID
        geoCiN.value = prevCiN
        err.value = r.message
    } else {
        okMsg.value = ctx.getString(R.string.notice_saved)  // Geo successfully updated.
    }
}
