/*
 * Deletes a device through the repository and, on success, removes it from the local list and
 * shows unlinkedText.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.DeviceDto

private suspend fun accountSettingsDeleteDevice(
    repo: AuthRepository,
    id: Long?,
    unlinkedText: String,
    devices: MutableState<List<DeviceDto>>,
    notice: MutableState<String?>,
) {
    // id must be non-null here; a null id throws before any request is sent.
    when (val result = repo.deleteDevice(id!!)) {
        is ApiResult.Ok -> {
            // Drops every entry with this id, so duplicate entries also go.
            devices.value = devices.value.filterNot { it.id == id }
            notice.value = unlinkedText
        }
        is ApiResult.Err -> notice.value = result.message
    }
}
