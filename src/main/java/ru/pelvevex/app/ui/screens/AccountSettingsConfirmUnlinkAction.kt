/*
 * Click callback that marks a device as awaiting unlink confirmation by storing its id in
 * confirmUnlink.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.DeviceDto

internal class AccountSettingsConfirmUnlinkAction(
    private val device: DeviceDto,
    private val confirmUnlink: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        confirmUnlink.value = device.id
    }
}
