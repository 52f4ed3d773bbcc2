/*
 * Holds the profile tab's seven navigation callbacks and, when its composable invoke runs, draws
 * ProfileHomeScreen with them. openPageInTab is passed as onOpenPage, and the other callbacks go
 * to parameters of the same name.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry

import ru.pelvevex.app.R

internal class ProfileTabContent(
    private val onOpenChat: (String, String?) -> Unit,
    private val openPageInTab: (String) -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenNotifications: () -> Unit,
    private val onOpenUsers: (String, String) -> Unit,
    private val onOpenDiamonds: () -> Unit,
    private val onOpenStore: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ProfileHomeScreen(
            currentTitle = stringResource(R.string.notif_preview_name_alt),
            showBottomNav = true,
            onTabChange = {},
            onOpenChat = onOpenChat,
            onOpenPage = openPageInTab,
            onOpenSettings = onOpenSettings,
            onOpenNotifications = onOpenNotifications,
            onOpenUsers = onOpenUsers,
            onOpenDiamonds = onOpenDiamonds,
            onOpenStore = onOpenStore,
        )
    }
}
