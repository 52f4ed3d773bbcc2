/*
 * Callback that launches the launcher's multiple-permission request for mediaPermissions(); the
 * result maps each permission to whether it was granted.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher

internal class GalleryPermissionRequest(
    private val permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : Function0<Unit> {
    override fun invoke() {
        permLauncher.launch(mediaPermissions())
    }
}
