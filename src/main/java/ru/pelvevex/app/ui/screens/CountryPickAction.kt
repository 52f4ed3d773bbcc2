/*
 * Click callback object that passes its fixed country to onPick when invoked.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.CountryDto

internal class CountryPickAction(
    private val onPick: (CountryDto) -> Unit,
    private val country: CountryDto,
) : () -> Unit {
    override fun invoke() = onPick(country)
}
