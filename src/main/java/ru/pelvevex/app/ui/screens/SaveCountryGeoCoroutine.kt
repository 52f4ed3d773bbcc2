package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CountryDto

internal class SaveCountryGeoCoroutine(
    private val repo: AuthRepository,
    private val chatId: Long,
    private val country: CountryDto?,
    private val prevCode: String?,
    private val prevName: String?,
    private val prevCityId: String?,
    private val prevCityName: String?,
    private val ctx: Context,
    private val geoCountryCode: MutableState<String?>,
    private val geoCountryName: MutableState<String?>,
    private val geoCityId: MutableState<String?>,
    private val geoCityName: MutableState<String?>,
    private val err: MutableState<String?>,
    private val okMsg: MutableState<String?>,
) : suspend () -> Unit {
    /**
     * Saves the group's country through updateGroupGeo after CountrySelectedAction has shown it
     * and cleared the city. On an error result it restores all four previous values and posts the
     * message. Any other result posts the localized saved notice.
     */
    override suspend fun invoke() {
        // The city id is always sent empty, which matches the cleared city in the UI, and a null
        // country is sent as an empty code. For example, choosing a country while a city is set
        // sends that country's code plus an empty city id.
        val r =
            repo.updateGroupGeo(
                chatId = chatId,
                countryCode = country?.code ?: "",
                cityGeonameId = "",
            )
        if (r is ApiResult.Err) {
            // Roll back the optimistic selection
            geoCountryCode.value = prevCode
            geoCountryName.value = prevName
            geoCityId.value = prevCityId
            geoCityName.value = prevCityName
            err.value = r.message
        } else {
            okMsg.value = ctx.getString(R.string.notice_saved)
        }
    }
}
