package ru.pelvevex.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher

/** Launch the permission request. */
fun launchPermissionAction(
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
): () -> Unit =
    { permLauncher.launch(mediaPermissions()) }
