package ru.pelvevex.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Ask for media access if it isn't granted yet. */
suspend fun CoroutineScope.requestPermissionEffect(
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    access: MutableState<Boolean>,
) {
    // Skips the prompt when access is already true; the result is not written back here.
    if (!access.value) permLauncher.launch(mediaPermissions())
}
