package ru.pelvevex.app.data.auth

/** Одно привязанное устройство. */
data class DeviceDto(
    val id: Long = 0L,
    val platform: String = "android",
    val updatedAt: String? = null,
)
