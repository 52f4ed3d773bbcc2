package ru.pelvevex.app.data.auth

/**
 * Запрос на обновление группы. Все поля опциональны.
 */
data class UpdateGroupRequest(
    val title: String? = null,
    val description: String? = null,
    val bannerAutoScroll: Boolean? = null,
    val bannerInterval: Int? = null,
    val joinMode: String? = null,
    val membersCanPin: Boolean? = null,
    val countryCode: String? = null,
    val cityId: String? = null,
    val avatarUrl: String? = null,
)
