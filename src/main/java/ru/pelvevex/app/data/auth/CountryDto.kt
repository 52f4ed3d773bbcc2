/*
 * Describes one country; nameEn defaults to an empty string, and phoneCode may be null.
 */
package ru.pelvevex.app.data.auth

data class CountryDto(
  val code: String,
  val name: String,
  val nameEn: String = "",
  val phoneCode: String? = null
)
