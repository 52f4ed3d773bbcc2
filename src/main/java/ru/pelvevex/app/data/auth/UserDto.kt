package ru.pelvevex.app.data.auth

/**
 * Only id, name and pelvevexId lack defaults, so other fields take the values here when omitted.
 * showBirthDate alone among the show flags defaults to false. Equality compares every field,
 * counters included.
 */
data class UserDto(
    val id: Long,
    val name: String,
    val pelvevexId: String,
    val email: String = "",
    val emailVerified: Boolean = false,
    val bio: String? = null,
    val city: String? = null,
    val avatarUrl: String? = null,
    val verified: Boolean = false,
    val lastSeenAt: String? = null,
    val followers: Int = 0,
    val following: Int = 0,
    val posts: Int = 0,
    val isFollowing: Boolean = false,
    val isBlocked: Boolean = false,
    val isMe: Boolean = false,
    val countryCode: String? = null,
    val country: String? = null,
    val cityId: String? = null,
    val gender: String? = null,
    val birthDate: String? = null,
    val age: Int? = null,
    val showCountry: Boolean = true,
    val showCity: Boolean = true,
    val showBirthDate: Boolean = false,
    val showAge: Boolean = true,
    val cityCustom: String? = null,
    val phone: String? = null,
    val phoneVerified: Boolean = false,
    val findableByPhone: Boolean = true,
    val whoCanMessage: String = "all",
    val showLastSeen: Boolean = true,
    val vcoins: Int = 0,
    val isAdmin: Boolean = false
)
