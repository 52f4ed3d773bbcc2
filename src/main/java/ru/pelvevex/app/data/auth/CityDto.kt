/*
 * Describes one city; region may be null, and population defaults to zero when omitted.
 */
package ru.pelvevex.app.data.auth

data class CityDto(
  val id: String,
  val name: String,
  val region: String? = null,
  val population: Int = 0
)
