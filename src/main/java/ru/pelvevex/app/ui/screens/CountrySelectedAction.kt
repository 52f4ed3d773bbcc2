/*
 * Handles a country choice from the geo picker: it closes the picker, sets the new country and
 * clears the city in the shared state, and then saves in a coroutine launched on the given scope.
 * All four previous geo values go to SaveCountryGeoCoroutine, so a failed save restores the
 * country and the city together.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CountryDto

internal class CountrySelectedAction(
    private val scope: CoroutineScope,
    private val geoPicker: MutableState<GeoPickCtx?>,
    private val geoCountryCode: MutableState<String?>,
    private val geoCountryName: MutableState<String?>,
    private val geoCityId: MutableState<String?>,
    private val geoCityName: MutableState<String?>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val ctx: Context,
    private val err: MutableState<String?>,
    private val okMsg: MutableState<String?>,
) : (CountryDto?) -> Unit {
    override fun invoke(dto: CountryDto?) {
        geoPicker.value = null
        // All four values are read before any write. If they were captured afterwards, the
        // rollback would restore the new country and a null city.
        val prevCode = geoCountryCode.value
        val prevName = geoCountryName.value
        val prevCityId = geoCityId.value
        val prevCityName = geoCityName.value
        // A new country clears the city
        geoCountryCode.value = dto?.code
        geoCountryName.value = dto?.name
        geoCityId.value = null
        geoCityName.value = null
        scope.launch {
            SaveCountryGeoCoroutine(
                repo,
                chatId,
                dto,
                prevCode,
                prevName,
                prevCityId,
                prevCityName,
                ctx,
                geoCountryCode,
                geoCountryName,
                geoCityId,
                geoCityName,
                err,
                okMsg,
            ).invoke()
        }
    }
}
