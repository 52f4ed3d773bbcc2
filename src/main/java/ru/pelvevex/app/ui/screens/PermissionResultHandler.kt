package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext

/**
 * Re-checks media access after the permission request and triggers a reload.
 */
@Composable
internal fun PermissionResultHandler(
    access: MutableState<Boolean>,
    reloadTick: MutableState<Int>,
): (Map<String, Boolean>) -> Unit {
    // LocalContext can only be read during composition, so it is captured here for the callback.
    val context: Context = LocalContext.current
    return {
        // The granted map is ignored; access is checked again directly.
        access.value = hasMediaAccess(context)
        // Bumped even when access is unchanged, so a reload always follows.
        reloadTick.value += 1
    }
}
