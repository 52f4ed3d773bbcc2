package ru.pelvevex.app.data.auth

/** Ответ со списком устройств. */
data class DevicesResponse(
    val ok: Boolean = false,
    val devices: List<DeviceDto> = emptyList(),
    val error: String? = null,
)
