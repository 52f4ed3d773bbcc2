package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AvatarTapAction(
    private val avatarUrl: MutableState<String?>,
    private val pickTarget: MutableState<String?>,
    private val showGallery: MutableState<Boolean>,
    private val groupAvatarMenu: MutableState<Boolean>,
) : () -> Unit {
    // Opens the avatar menu when an avatar is set, otherwise starts picking one.
    override fun invoke() {
        val url = avatarUrl.value
        // A blank URL counts as no avatar, so the tap starts picking instead of opening the menu.
        if (url != null && !url.isBlank()) groupAvatarMenu.value = true else startPick(
            pickTarget, showGallery, "avatar",
        )
    }
}
