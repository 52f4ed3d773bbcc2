/*
 * Saves the group's city through updateGroupGeo after CitySelectedAction has already shown it. If
 * the call returns an error, it restores the previous city id and name and posts the message. Any
 * other result posts the localized saved notice.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CityDto

internal class SaveCityGeoCoroutine(
    private val repo: AuthRepository,
    private val chatId: Long,
    private val city: CityDto?,
    private val prevId: String?,
    private val prevName: String?,
    private val ctx: Context,
    private val geoCountryCode: MutableState<String?>,
    private val geoCityId: MutableState<String?>,
    private val geoCityName: MutableState<String?>,
    private val err: MutableState<String?>,
    private val okMsg: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The country code is read from state when the coroutine runs rather than being captured
        // earlier, and a null city is sent as an empty id.
        val r =
            repo.updateGroupGeo(
                chatId = chatId,
                countryCode = geoCountryCode.value,
                cityGeonameId = city?.id ?: "",
            )
        if (r is ApiResult.Err) {
            // Roll back the optimistic selection
            geoCityId.value = prevId
            geoCityName.value = prevName
            err.value = r.message
        } else {
            okMsg.value = ctx.getString(R.string.notice_saved)
        }
    }
}
