/*
 * Builds the tab navigation graph with four routes: profile, chats, rooms and a user page
 * addressed by a vid path argument. The constructor keeps callbacks from the enclosing screen and
 * the tab NavHostController. When invoke runs on a NavGraphBuilder, each route receives only the
 * callbacks it needs. The user page takes tabNav so that its back action pops this tab's own
 * stack.
 */
package ru.pelvevex.app.ui.screens

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

internal class MainTabsNavGraph(
    private val onOpenChat: (String, String?) -> Unit,
    private val openPageInTab: (String) -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenNotifications: () -> Unit,
    private val onOpenUsers: (String, String) -> Unit,
    private val onOpenDiamonds: () -> Unit,
    private val onOpenStore: () -> Unit,
    private val onNewMessage: () -> Unit,
    private val onOpenGroup: (Long, String?) -> Unit,
    private val onCreateGroup: () -> Unit,
    private val tabNav: NavHostController
) : Function1<NavGraphBuilder, Unit> {

    override fun invoke(navHost: NavGraphBuilder) {
        // Each tab content object is built inside the composable lambda. It is then invoked at
        // once with the composable's scope (this) and the current back-stack entry.
        navHost.composable("profile") { entry ->
            ProfileTabContent(
                onOpenChat,
                openPageInTab,
                onOpenSettings,
                onOpenNotifications,
                onOpenUsers,
                onOpenDiamonds,
                onOpenStore
            )(this, entry)
        }
        // The chats tab gets the chat and group callbacks, not the profile ones.
        navHost.composable("chats") { entry ->
            ChatsTabContent(
                onOpenChat,
                openPageInTab,
                onNewMessage,
                onOpenGroup,
                onCreateGroup
            )(this, entry)
        }
        navHost.composable("rooms") { RoomsScreen() }
        // For the route userpage/abc, vid is "abc". If the arguments bundle is missing, vid
        // becomes an empty string instead of null.
        navHost.composable(
            route = "userpage/{vid}",
            arguments = listOf(navArgument("vid") {})
        ) { entry ->
            val vid = entry.arguments?.getString("vid").orEmpty()
            // Чужая страница: настройки, уведомления, алмазы и магазин здесь не открываются
            ProfileHomeScreen(
                vid,
                false,
                PopBackStackAction(tabNav),
                onOpenChat,
                openPageInTab,
                {},
                {},
                onOpenUsers,
                {},
                {}
            )
        }
    }
}
