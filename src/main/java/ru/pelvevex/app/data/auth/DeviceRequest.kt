/*
 * Request body pairing a device token with its platform, which defaults to "android".
 */
package ru.pelvevex.app.data.auth

data class DeviceRequest(
    val token: String,
    val platform: String = "android",
)
