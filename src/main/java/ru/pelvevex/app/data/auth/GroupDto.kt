/*
 * Carries one group chat's details as immutable values with a default for every field: identity,
 * banners, join and pin rules, the viewer's role, location and mute state.
 */
package ru.pelvevex.app.data.auth

/**
 * Built with no arguments, it gives chatId 0, joinMode "open", myRole "member" and an empty banner
 * list with bannerInterval 5.
 */
data class GroupDto(
    val chatId: Long = 0,
    val title: String = "",
    val description: String? = null,
    val avatarUrl: String? = null,
    val bannerUrl: String? = null,
    val banners: List<GroupBannerDto> = emptyList(),
    val bannerAutoScroll: Boolean = true,
    val bannerInterval: Int = 5,
    val joinMode: String = "open",
    val membersCanPin: Boolean = true,
    val ownerId: Long = 0,
    val membersCount: Int = 0,
    val myRole: String = "member",
    val inviteToken: String? = null,
    val alias: String? = null,
    val countryCode: String? = null,
    val country: String? = null,
    val cityId: String? = null,
    val city: String? = null,
    val muted: Boolean = false,
    val mutedUntil: Long = 0L,
    val createdAt: String? = null
)
