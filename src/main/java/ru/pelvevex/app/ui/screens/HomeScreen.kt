/*
 * HomeScreen hosts its own tab navigation inside a Scaffold: it owns a NavController for the tabs,
 * hands it to MainTabsNavGraph as the NavHost builder, and gives PelvevexBottomBar the current
 * route and a navigate action built from the same controller. The outer callbacks are adapted
 * before they reach the graph, so tab content never navigates outside itself but calls back to the
 * caller. The coin balance is loaded when home enters composition. RoomsScreen is a static
 * placeholder shown in the rooms tab.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexBottomBar
import ru.pelvevex.app.ui.components.PelvevexTab
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Home: the inner tab graph (MainTabsNavGraph: profile / chats / rooms) over PelvevexBottomBar.
 * [onOpenChat] opens a direct chat (vid, name), [onNewMessage] the new-message screen.
 */
@Composable
fun HomeScreen(
    onLogout: () -> Unit,
    onMessages: () -> Unit,
    onNewGroup: () -> Unit,
    onSettings: () -> Unit,
    onNotifications: () -> Unit,
    onFollowers: (String) -> Unit,
    onFollowing: (String) -> Unit,
    onUserPage: (String) -> Unit,
    onGroupChat: (Long, String) -> Unit,
    onDiamonds: () -> Unit,
    onStore: () -> Unit,
    onOpenChat: (vid: String, name: String) -> Unit = { _, _ -> },
    onNewMessage: () -> Unit = {},
) {
    val ctx = LocalContext.current
    // This controller only knows the three tab routes; every move to a screen outside home goes
    // out through the callback parameters.
    val tabNav = rememberNavController()
    // Held as state, so the bottom bar recomposes with the new route after each tab switch; it is
    // null until the NavHost has set its graph, and the bar then gets a null route.
    val entry by tabNav.currentBackStackEntryAsState()
    // The first route string must stay equal to the startDestination passed to NavHost below, or
    // no tab is highlighted at launch.
    val tabs = listOf(
        PelvevexTab("profile", stringResource(R.string.profile_title), R.drawable.ic_nav_profile),
        PelvevexTab("chats", stringResource(R.string.tab_chats), R.drawable.ic_nav_chats),
        PelvevexTab("rooms", stringResource(R.string.tab_channels), R.drawable.ic_nav_rooms),
    )
    // The top bar shows the coin balance; it is loaded once per visit of home.
    LaunchedEffect(Unit) { loadVCoinBalance(ctx) }
    // Keyed on tabNav only, so the graph and the lambdas it captures are built once per
    // controller; callbacks passed in by a later recomposition are not picked up. Example
    // adaptations: onOpenChat("v1", null) opens with name "v1"; onOpenUsers("following", v) calls
    // onFollowing, any other type calls onFollowers; a null group title becomes "".
    val graph = remember(tabNav) {
        MainTabsNavGraph(
            onOpenChat = { vid, name -> onOpenChat(vid, name ?: vid) },
            openPageInTab = onUserPage,
            onOpenSettings = onSettings,
            onOpenNotifications = onNotifications,
            onOpenUsers = { type, vid -> if (type == "following") onFollowing(vid) else onFollowers(vid) },
            onOpenDiamonds = onDiamonds,
            onOpenStore = onStore,
            onNewMessage = onNewMessage,
            onOpenGroup = { id, title -> onGroupChat(id, title ?: "") },
            onCreateGroup = onNewGroup,
            tabNav = tabNav,
        )
    }
    // The content padding from the Scaffold is applied to the NavHost so tab content is not drawn
    // under the bottom bar.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            PelvevexBottomBar(tabs, entry?.destination?.route, remember(tabNav) { NavigateToTabAction(tabNav) })
        },
    ) { pad ->
        NavHost(tabNav, startDestination = "profile", modifier = Modifier.padding(pad), builder = graph)
    }
}

/** Rooms tab: there are no channels yet. */
@Composable
fun RoomsScreen() {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.tab_channels), color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp)
            Text(
                stringResource(R.string.channels_soon), color = LocalPelvevexColors.current.textSecondary,
                fontSize = 13.sp, textAlign = TextAlign.Center,
            )
        }
    }
}
