package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.MainScreen

// Content of the main destination: MainScreen with all of its navigation callbacks.
internal fun PelvevexNavHostContent(
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    MainScreen(
        onOpenProfile = NavigateToRoute1(nav),
        onOpenUserByName = NavigateToUserByName(nav),
        onOpenVidProfile = NavigateToUserByVid(nav),
        onOpenSettings = NavigateToSettings(nav),
        onOpenNotifications = NavigateToNotifications(nav),
        onOpenUsersByType = NavigateToUsersByType(nav),
        onOpenDiamonds = NavigateToDiamonds(nav),
        onOpenMagic = NavigateToStore(nav),
        onOpenNewMessage = NavigateToNewMessage(nav),
        onStartChat = NavigateToRoute10(nav),
        onOpenChat = NavigateToRoute11(nav),
    )
}
