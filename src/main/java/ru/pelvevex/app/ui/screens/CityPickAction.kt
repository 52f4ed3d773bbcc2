package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.CityDto

/**
 * Click handler that forwards a [CityDto] to the parent picker.
 */
internal class CityPickAction(
    private val onPickCity: (CityDto) -> Unit,
    private val city: CityDto,
) : () -> Unit {
    /**
     * Holds one fixed city, so remember can reuse a single instance per row.
     */
    override fun invoke() = onPickCity(city)
}
