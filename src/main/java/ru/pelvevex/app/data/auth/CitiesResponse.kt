/*
 * Holds a reply listing cities; ok defaults to false and cities to an empty list.
 */
package ru.pelvevex.app.data.auth

data class CitiesResponse(
  val ok: Boolean = false,
  val cities: List<CityDto> = emptyList(),
  val error: String? = null
)
