package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.pelvevex.app.ui.screens.HomeScreen

// Content of the main destination: HomeScreen with all of its navigation callbacks.
internal fun PelvevexNavHostContent(
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val openUsers = NavigateToUsersByType(nav)
    HomeScreen(
        onLogout = { nav.navigate("login") { popUpTo(0) { inclusive = true }; launchSingleTop = true } },
        onMessages = { nav.navigate("chat/0/0") },
        onNewGroup = { nav.navigate("newgroup") },
        onSettings = NavigateToSettings(nav),
        onNotifications = NavigateToNotifications(nav),
        onFollowers = { vid -> openUsers("followers", vid) },
        onFollowing = { vid -> openUsers("following", vid) },
        onUserPage = NavigateToUserByVid(nav),
        onGroupChat = { id, title -> nav.navigate("groupchat/$id/${Uri.encode(title)}") },
        onDiamonds = NavigateToDiamonds(nav),
        onStore = NavigateToStore(nav),
        onOpenChat = { vid, name -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(name)}") { launchSingleTop = true } },
        onNewMessage = NavigateToNewMessage(nav),
    )
}
