package ru.pelvevex.app.data.auth

/**
 * The group's banners in display order after an upload, reorder or delete.
 */
data class BannerListResponse(
    val ok: Boolean = false,
    val banners: List<GroupBannerDto> = emptyList(),
    val error: String? = null,
)
