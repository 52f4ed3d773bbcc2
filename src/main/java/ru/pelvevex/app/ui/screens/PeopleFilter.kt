package ru.pelvevex.app.ui.screens

/**
 * Опциональные фильтры ленты «Люди». null по полю = без фильтра.
 */
data class PeopleFilter(
    val countryCode: String? = null,
    val countryName: String? = null,
    val cityId: String? = null,
    val cityName: String? = null,
    val gender: String? = null,
) {
    /**
     * Only codes, city ID and gender count; countryName or cityName alone still reads empty.
     */
    val isEmpty get() = countryCode == null && cityId == null && gender == null
}
