/*
 * Adapts five chat callbacks into a class whose composable invoke draws ChatsScreen, passing each
 * callback through unchanged and openPageInTab as onOpenPage.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class ChatsTabContent(
    private val onOpenChat: (String, String?) -> Unit,
    private val openPageInTab: (String) -> Unit,
    private val onNewMessage: () -> Unit,
    private val onOpenGroup: (Long, String?) -> Unit,
    private val onCreateGroup: () -> Unit,
) {
    /**
     * The scope and entry parameters mirror what a navigation composable destination hands to its
     * content.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ChatsScreen(
            onOpenChat = onOpenChat,
            onOpenPage = openPageInTab,
            onNewMessage = onNewMessage,
            onOpenGroup = onOpenGroup,
            onCreateGroup = onCreateGroup,
        )
    }
}
