/*
 * Emits the two entries of the group avatar menu into a column. Each entry closes the menu before
 * it acts: one starts an avatar pick, the other raises the delete-confirmation flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

@Composable
internal fun ColumnScope.GroupAvatarMenuItems(
    groupAvatarMenu: MutableState<Boolean>,
    pickTarget: MutableState<String?>,
    showGallery: MutableState<Boolean>,
    confirmDeleteGroupAvatar: MutableState<Boolean>,
) {
    MsgMenuItem(stringResource(R.string.photo_change), R.drawable.ic_camera) {
        groupAvatarMenu.value = false
        startPick(pickTarget, showGallery, "avatar")
    }
    // The delete entry takes an extra true argument that the change entry omits.
    MsgMenuItem(stringResource(R.string.photo_delete), R.drawable.ic_delete, true, {
        groupAvatarMenu.value = false
        confirmDeleteGroupAvatar.value = true
    })
}
