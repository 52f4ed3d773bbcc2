package ru.pelvevex.app.data.auth

/**
 * Every field is nullable and defaults to null, so callers pass only the fields they set. Values,
 * including birthDate, are not validated here.
 */
data class UpdateProfileRequest(
    val bio: String? = null,
    val avatarUrl: String? = null,
    val countryCode: String? = null,
    val cityId: String? = null,
    val cityCustom: String? = null,
    val gender: String? = null,
    val birthDate: String? = null,
    // Privacy-тумблеры регионов и возраста.
    val showCountry: Boolean? = null,
    val showCity: Boolean? = null,
    val showBirthDate: Boolean? = null,
    val showAge: Boolean? = null,
    val phone: String? = null,
    val findableByPhone: Boolean? = null,
    // Messaging-privacy: кто может начать с пользователем диалог
    // и показывать ли last-seen.
    val whoCanMessage: String? = null,
    val showLastSeen: Boolean? = null,
)
