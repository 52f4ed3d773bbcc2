package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Живой баннер события профиля: «X подписался на вас», «X оценил…». [eventLabel] is the already
 * localised lower-case event text that follows the actor's name. Tap opens, cross or swipe
 * dismisses.
 */
@Composable
fun EventBanner(
    actorName: String,
    actorAvatarUrl: String?,
    eventLabel: String,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    LiveBannerCard(
        avatarUrl = actorAvatarUrl,
        avatarFallback = actorName,
        title = actorName,
        subtitle = eventLabel,
        onOpen = onOpen,
        onDismiss = onDismiss,
    )
}
