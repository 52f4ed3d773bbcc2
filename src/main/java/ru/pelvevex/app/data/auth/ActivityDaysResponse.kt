/*
 * Reply carrying activity days as strings, with an ok flag and optional error.
 */
package ru.pelvevex.app.data.auth

data class ActivityDaysResponse(
    val ok: Boolean = false,
    val days: List<String> = emptyList(),
    val error: String? = null,
)
