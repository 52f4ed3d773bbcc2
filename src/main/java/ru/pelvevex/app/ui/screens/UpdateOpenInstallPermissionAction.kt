/*
 * Binds an UpdateViewModel to a no-argument callback that calls its openInstallPermission.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.ui.viewmodel.UpdateViewModel

private class UpdateOpenInstallPermissionAction(
    private val updateVm: UpdateViewModel,
) : () -> Unit {
    override fun invoke() = updateVm.openInstallPermission()
}
