/*
 * Holds a reply listing countries, with ok false and an empty list by default.
 */
package ru.pelvevex.app.data.auth

data class CountriesResponse(
  val ok: Boolean = false,
  val countries: List<CountryDto> = emptyList(),
  val error: String? = null
)
