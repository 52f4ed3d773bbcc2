/*
 * Handles a city choice from the geo picker: it closes the picker, shows the chosen city at once
 * in the shared state, and then saves it in a coroutine launched on the given scope. A null choice
 * clears both the city id and the city name.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CityDto

internal class CitySelectedAction(
    private val scope: CoroutineScope,
    private val geoPicker: MutableState<GeoPickCtx?>,
    private val geoCityId: MutableState<String?>,
    private val geoCityName: MutableState<String?>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val ctx: Context,
    private val geoCountryCode: MutableState<String?>,
    private val err: MutableState<String?>,
    private val okMsg: MutableState<String?>,
) : (CityDto?) -> Unit {
    override fun invoke(dto: CityDto?) {
        geoPicker.value = null
        // These are captured before the overwrite so that SaveCityGeoCoroutine can put them back
        // if the save fails. Reading them any later would return the new city instead.
        val prevId = geoCityId.value
        val prevName = geoCityName.value
        geoCityId.value = dto?.id
        geoCityName.value = dto?.name
        scope.launch {
            SaveCityGeoCoroutine(
                repo,
                chatId,
                dto,
                prevId,
                prevName,
                ctx,
                geoCountryCode,
                geoCityId,
                geoCityName,
                err,
                okMsg,
            ).invoke()
        }
    }
}
