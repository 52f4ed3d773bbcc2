package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.RealtimeMessage

/**
 * Баннер «Новое сообщение» поверх любого экрана. A group message shows the group's title and
 * avatar with "Sender: preview"; a personal one shows the sender and the preview. Tap opens the
 * chat, cross or swipe dismisses.
 */
@Composable
fun InAppBanner(m: RealtimeMessage, onOpen: () -> Unit, onDismiss: () -> Unit) {
    val title = if (m.isGroup) m.chatTitle.ifBlank { m.fromName } else m.fromName
    val text = if (m.isGroup && m.fromName.isNotBlank()) "${m.fromName}: ${m.preview}" else m.preview
    LiveBannerCard(
        avatarUrl = if (m.isGroup) m.chatAvatarUrl else m.fromAvatarUrl,
        avatarFallback = title,
        title = title,
        subtitle = text,
        onOpen = onOpen,
        onDismiss = onDismiss,
    )
}
