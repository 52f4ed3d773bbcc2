/*
 * Carries a catalog result; by default ok is false, groups is empty and error is null.
 */
package ru.pelvevex.app.data.auth

data class GroupCatalogResponse(
    val ok: Boolean = false,
    val groups: List<GroupCatalogDto> = emptyList(),
    val error: String? = null,
)
