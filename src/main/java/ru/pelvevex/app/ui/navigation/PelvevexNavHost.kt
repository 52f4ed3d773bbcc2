/*
 * Hosts the app's navigation graph and the layers drawn above it inside one root Box. Push taps
 * and deep links arrive as MutableState parameters. Keyed effects turn them into navigation and
 * then reset them to null, and group invites and profile links wait until the back stack reaches
 * "home". Two collectors on Realtime fill a message banner and an event banner, each cleared by a
 * 4-second timer, and bump AppLive unread counters. Later children of the Box draw over earlier
 * ones, so the order is NavHost, then the top column of mini player and banners, then the story
 * viewer and StoryOverlayHost.
 */
package ru.pelvevex.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.audio.AudioController
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.ui.screens.ChatScreen
import ru.pelvevex.app.ui.screens.CreateGroupScreen
import ru.pelvevex.app.ui.screens.DiamondsScreen
import ru.pelvevex.app.ui.screens.ForgotPasswordScreen
import ru.pelvevex.app.ui.screens.ForwardScreen
import ru.pelvevex.app.ui.screens.HomeScreen
import ru.pelvevex.app.ui.screens.LoginScreen
import ru.pelvevex.app.ui.screens.NewMsgScreen
import ru.pelvevex.app.ui.screens.NewPasswordScreen
import ru.pelvevex.app.ui.screens.NotificationsScreen
import ru.pelvevex.app.ui.screens.RegisterScreen
import ru.pelvevex.app.ui.screens.SettingsScreen
import ru.pelvevex.app.ui.screens.SplashScreen
import ru.pelvevex.app.ui.screens.StoreScreen
import ru.pelvevex.app.ui.screens.UserPageScreen
import ru.pelvevex.app.ui.screens.UsersListScreen
import ru.pelvevex.app.ui.screens.VerifyScreen

/** Безопасный шаг «назад» (стрелка, жест): ровно один pop.
 *  Берёт верхнюю запись бэкстека и проверяет, что её lifecycle ≥ RESUMED,
 *  и что под ней есть предыдущая запись; иначе ничего не делает.
 *  Повторный tap по стрелке до завершения pop не уводит ещё на один экран вниз. */
internal fun NavController.safeBack() {
    // An empty back stack has no current entry, so the call does nothing.
    val entry = currentBackStackEntry ?: return
    // An entry that is still entering has not reached RESUMED. A second back tap during the pop
    // animation lands on that entry and is dropped here instead of popping a further screen.
    if (!entry.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
    // The root entry is never popped, so back from the only screen on the stack (home after login)
    // leaves the stack intact.
    if (previousBackStackEntry == null) return
    popBackStack()
}

/**
 * The extension above and this function both compile to a static safeBack(NavController) in the
 * same file class, so this one needs a different JVM name to avoid a signature clash.
 */
@JvmName("safeBackOf")
internal fun safeBack(nav: NavController) = nav.safeBack()

/**
 * The caller writes deepLink and pushChat, and this composable consumes and clears them. pushChat
 * holds a chat key first and a display name second. onSignedIn runs each time the current route
 * becomes "home".
 */
@Composable
fun PelvevexNavHost(
    deepLink: MutableState<Uri?> = mutableStateOf(null),
    pushChat: MutableState<Pair<String, String>?> = mutableStateOf(null),
    onSignedIn: () -> Unit = {},
) {
    // The controller is remembered, so recompositions keep the same back stack and every callback
    // below navigates the same controller.
    val nav = rememberNavController()
    // Пуш с chatId — открываем нужный чат поверх текущего экрана.
    val pendingPushChat = pushChat.value
    // Keyed on the pair's value, so each new push restarts the effect, and the later reset to null
    // restarts it once more with a null key that returns at once.
    LaunchedEffect(pendingPushChat) {
        val p = pendingPushChat ?: return@LaunchedEffect
        // A blank key opens nothing, but the state is still cleared below.
        if (p.first.isNotBlank()) {
            // The pair ("abc", "A/B") becomes "chat/abc/A%2FB". Encoding keeps a slash in the name
            // from splitting the route into extra segments.
            nav.navigate("chat/${Uri.encode(p.first)}/${Uri.encode(p.second)}") { launchSingleTop = true }
        }
        // Clearing the value lets the same pair be delivered again later and start a new
        // navigation.
        pushChat.value = null
    }
    // Deep link: verify/reset сразу; инвайты на группу и ссылки на профиль — запоминаем и открываем, когда вошли.
    val dl = deepLink.value
    var pendingJoin by remember { mutableStateOf<String?>(null) }
    var pendingUser by remember { mutableStateOf<String?>(null) }
    // Verify and reset links navigate at once. Invite and profile links only store a code, because
    // they need a session that exists once "home" is reached.
    LaunchedEffect(dl) {
        val uri = dl ?: return@LaunchedEffect
        // A null path becomes "", which matches no branch, so the link is just dropped.
        val path = uri.path ?: ""
        val token = uri.getQueryParameter("token").orEmpty()
        when {
            // A link with path "/app/verify" and query token=T opens "verify/T". Without a
            // non-blank token neither auth branch matches, and the link falls through to the
            // path-only checks.
            token.isNotBlank() && path.startsWith("/app/verify") -> nav.navigate("verify/${Uri.encode(token)}")
            token.isNotBlank() && path.startsWith("/app/reset") -> nav.navigate("newpass/${Uri.encode(token)}")
            // "/join/AbC/" yields "AbC". "/join/" trims to blank and stores null, so no join is
            // attempted.
            path.startsWith("/join/") -> pendingJoin = path.removePrefix("/join/").trim('/').takeIf { it.isNotBlank() }
            // "/u/@name/" yields "name" after the slash and the leading "@" are removed.
            path.startsWith("/u/") -> pendingUser = path.removePrefix("/u/").trim('/').removePrefix("@").takeIf { it.isNotBlank() }
        }
        // Every link is cleared after one pass, whether it matched or not.
        deepLink.value = null
    }
    // Присоединение по invite-ссылке после входа (есть сессия).
    val ctx = androidx.compose.ui.platform.LocalContext.current
    val joinScope = androidx.compose.runtime.rememberCoroutineScope()
    // Reading the entry as state makes each route change recompose and restart the effects keyed
    // on currentRoute.
    val backEntry by nav.currentBackStackEntryAsState()
    val currentRoute = backEntry?.destination?.route
    // Keyed on both values, so the join runs whether the code arrives while "home" is already
    // showing or "home" is reached later, for example after splash or login.
    LaunchedEffect(currentRoute, pendingJoin) {
        val code = pendingJoin ?: return@LaunchedEffect
        // On any other route the code stays pending, and the next route change re-runs this check.
        if (backEntry?.destination?.route != "home") return@LaunchedEffect
        pendingJoin = null
        // Clearing the key restarts this effect, so the request runs in the host's scope, not the
        // effect's, or the restart would cancel it in flight.
        joinScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            // A new repository is built per join from the composition's context.
            val repo = AuthRepository(ctx)
            // On success the group chat opens with its id and encoded title. On failure a short
            // toast shows the message. The code was already cleared, so a failed join is not
            // retried.
            when (val r = repo.joinGroup(code)) {
                is ApiResult.Ok -> nav.navigate("groupchat/${r.data.chatId}/${Uri.encode(r.data.title)}") { launchSingleTop = true }
                is ApiResult.Err -> android.widget.Toast.makeText(ctx, r.message, android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Home is reached only with a session (restored on splash or after login).
    LaunchedEffect(currentRoute) { if (currentRoute == "home") onSignedIn() }
    // Прямая ссылка-аккаунт после входа (есть сессия).
    LaunchedEffect(currentRoute, pendingUser) {
        // Same pattern as the invite join, for a stored profile id.
        val vid = pendingUser ?: return@LaunchedEffect
        if (backEntry?.destination?.route != "home") return@LaunchedEffect
        // Clearing the key schedules a restart, but the cancellation only happens at the next
        // recomposition. The navigate call below does not suspend, so it completes first.
        pendingUser = null
        // A stored "name" opens "userpage/name". launchSingleTop keeps a repeated link from
        // stacking copies when the page is already on top.
        nav.navigate("userpage/${Uri.encode(vid)}") { launchSingleTop = true }
    }
    // Children are drawn in order, so anything declared after NavHost paints over the current
    // screen.
    Box(Modifier.fillMaxSize()) {
    // ── Real-time: сообщения ──
    // Баннер «Новое сообщение от X» показываем всегда, кроме открытого чата
    // с этим отправителем.
    val msgBanner = remember { mutableStateOf<ru.pelvevex.app.data.auth.RealtimeMessage?>(null) }
    // Keyed on Unit, so one collector lives as long as this composable.
    LaunchedEffect(Unit) {
        Realtime.events.collect { m ->
            when (m) {
                is ru.pelvevex.app.data.auth.RealtimeMessage ->
                    if ((AppLive.openChatPartner != m.fromPelvevexId) && (AppLive.openChatId != m.chatId)) {
                        // A newer message replaces the banner currently shown.
                        msgBanner.value = m
                        // Unread counts are bumped only for messages that also got a banner. A
                        // push-received event only bumps the notification counter and shows
                        // nothing.
                        AppLive.bumpUnread(m.chatId)
                    }
                is ru.pelvevex.app.data.auth.RealtimePushReceived -> AppLive.bumpUnreadNotif()
            }
        }
    }
    // Each new message changes the key and restarts the timer, so the banner stays 4000 ms after
    // the latest message. Manual dismissal sets null, which restarts the effect with nothing to
    // do.
    LaunchedEffect(msgBanner.value) {
        if (msgBanner.value != null) { kotlinx.coroutines.delay(4000); msgBanner.value = null }
    }
    // Баннер события профиля (подписка / отметка) — живой, в реальном времени.
    val notifBanner = remember { mutableStateOf<ru.pelvevex.app.data.auth.RealtimeNotification?>(null) }
    // Every profile event replaces the event banner, bumps the notification counter and plays the
    // default notification sound.
    LaunchedEffect(Unit) {
        Realtime.notifications.collect { n ->
            notifBanner.value = n
            AppLive.bumpUnreadNotif()
            // getRingtone can return null, for example when no default sound is set, so both calls
            // below are null-safe.
            val t = android.media.RingtoneManager.getRingtone(ctx,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION))
            // The attributes mark the sound as notification sonification and must be set before
            // play.
            @Suppress("DEPRECATION") t?.setAudioAttributes(android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            t?.play()
        }
    }
    // Same 4-second auto-hide as the message banner, restarted by each new event.
    LaunchedEffect(notifBanner.value) {
        if (notifBanner.value != null) { kotlinx.coroutines.delay(4000); notifBanner.value = null }
    }
    // Splash is the start route and decides between home and login.
    NavHost(navController = nav, startDestination = "splash") {
        // Both exits remove splash itself, so back from home or login never returns to it.
        composable("splash") { SplashScreen(onAuthed = { nav.navigate("home") { popUpTo("splash") { inclusive = true } } }, onGuest = { nav.navigate("login") { popUpTo("splash") { inclusive = true } } }) }
        // popUpTo(0) inclusive clears the whole stack, so home becomes the only entry and safeBack
        // there does nothing.
        composable("login") { LoginScreen(onLoggedIn = { nav.navigate("home") { popUpTo(0) { inclusive = true }; launchSingleTop = true } }, onForgot = { nav.navigate("forgot") }, onRegister = { nav.navigate("register") }) }
        // Register and forgot-password go back by a plain pop to the login screen beneath them.
        composable("register") { RegisterScreen(onLogin = { nav.popBackStack() }) }
        composable("forgot") { ForgotPasswordScreen({ nav.popBackStack() }) }
        // Home's callbacks push routes on top of it. Logout clears the stack the same way login
        // does.
        composable("home") {
            HomeScreen(
                onLogout = { nav.navigate("login") { popUpTo(0) { inclusive = true }; launchSingleTop = true } },
                onMessages = { nav.navigate("chat/0/0") },
                onNewGroup = { nav.navigate("newgroup") },
                onSettings = { nav.navigate("settings") },
                onNotifications = { nav.navigate("notifications") },
                onFollowers = { vid -> nav.navigate("users/followers?vid=${Uri.encode(vid)}") },
                onFollowing = { vid -> nav.navigate("users/following?vid=${Uri.encode(vid)}") },
                onUserPage = { vid -> nav.navigate("userpage/${Uri.encode(vid)}") },
                onGroupChat = { id, title -> nav.navigate("groupchat/$id/${Uri.encode(title)}") },
                onDiamonds = { nav.navigate("diamonds") },
                onStore = { nav.navigate("store") },
                onOpenChat = { vid, name -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(name)}") },
                onNewMessage = { nav.navigate("newmsg") },
            )
        }
        // slideInHorizontally { it } starts a full width to the right. The pop exit slides back
        // out to the right. Other routes use no transition.
        composable("newgroup", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            CreateGroupScreen(
                onBack = { nav.safeBack() },
                onCreated = { id, title ->
                    // Откроет только что созданный чат. Backstack перед ним —
                    // Home (NewGroup больше в нём не лежит).
                    nav.navigate("groupchat/$id/${Uri.encode(title)}") { popUpTo("newgroup") { inclusive = true } }
                },
            )
        }
        // Both parts are string arguments, and callers encode the title. ChatScreen receives only
        // navigation callbacks here.
        composable("groupchat/{chatId}/{title}", arguments = listOf(navArgument("chatId") { type = NavType.StringType }, navArgument("title") { type = NavType.StringType })) {
            ChatScreen(
                onBack = { nav.safeBack() },
                onOpenChat = { vid, n -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(n)}") },
                onForward = { nav.navigate("forward") },
                onOpenUser = { vid -> nav.navigate("userpage/${Uri.encode(vid)}") },
                onOpenGroup = { id, t -> nav.navigate("groupchat/$id/${Uri.encode(t)}") },
            )
        }
        // Logout from settings clears the stack back to a lone login entry.
        composable("settings", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            SettingsScreen(onBack = { nav.safeBack() }, onLogout = { nav.navigate("login") { popUpTo(0) { inclusive = true }; launchSingleTop = true } })
        }
        composable("notifications", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            NotificationsScreen(
                onBack = { nav.safeBack() },
                onOpenProfile = { vid -> nav.navigate("userpage/${Uri.encode(vid)}") },
            )
        }
        // type is a path segment and vid an optional query argument. "users/following?vid=x" opens
        // the following tab for x, and a missing vid arrives as null.
        composable(
            "users/{type}?vid={vid}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("vid") { type = NavType.StringType; nullable = true; defaultValue = null },
            ),
            enterTransition = { slideInHorizontally { it } },
            popExitTransition = { slideOutHorizontally { it } },
        ) {
            // A missing type falls back to the followers tab, and a missing vid becomes an empty
            // string.
            UsersListScreen(
                startTab = it.arguments?.getString("type") ?: "followers",
                ofPelvevexId = it.arguments?.getString("vid").orEmpty(),
                onBack = { nav.safeBack() },
                onOpenPage = { vid -> nav.navigate("userpage/${Uri.encode(vid)}") },
                onOpenChat = { vid, n -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(n)}") },
            )
        }
        // Callers fill {name} with an encoded user id.
        composable(
            "userpage/{name}",
            arguments = listOf(navArgument("name") { type = NavType.StringType }),
            enterTransition = { slideInHorizontally { it } },
            popExitTransition = { slideOutHorizontally { it } },
        ) {
            UserPageScreen(
                onBack = { nav.safeBack() },
                onStartChat = { vid, name -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(name)}") },
                onOpenUsers = { type, vid -> nav.navigate("users/$type?vid=${Uri.encode(vid)}") },
            )
        }
        composable("diamonds", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            DiamondsScreen(onBack = { nav.safeBack() })
        }
        composable("store", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            StoreScreen(onBack = { nav.safeBack() })
        }
        composable("forward", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            ForwardScreen(onBack = { nav.safeBack() })
        }
        composable("newmsg", enterTransition = { slideInHorizontally { it } }, popExitTransition = { slideOutHorizontally { it } }) {
            // Starting a chat pops newmsg, so back from that chat returns to the screen that
            // opened the composer.
            NewMsgScreen(onBack = {
                nav.safeBack() },
                onStartChat = { vid, g -> nav.navigate("chat/${vid}/${Uri.encode(g)}") { popUpTo("newmsg") { inclusive = true } } },
                onOpenStrangerGroup = { chatId, title -> nav.navigate("groupchat/$chatId/${Uri.encode(title)}") },
            )
        }
        // Direct chats pass the encoded partner id and display name as the two route arguments.
        composable("chat/{vid}/{name}", arguments = listOf(navArgument("vid") { type = NavType.StringType }, navArgument("name") { type = NavType.StringType })) {
            ChatScreen(
                onBack = { nav.safeBack() },
                onOpenChat = { vid, n -> nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(n)}") },
                onForward = { nav.navigate("forward") },
                onOpenUser = { vid -> nav.navigate("userpage/${Uri.encode(vid)}") },
                onOpenGroup = { id, t -> nav.navigate("groupchat/$id/${Uri.encode(t)}") },
            )
        }
        // After verification, or after a new password is set, the stack is cleared to a lone login
        // entry.
        composable("verify/{token}", arguments = listOf(navArgument("token") { type = NavType.StringType })) { VerifyScreen(it.arguments?.getString("token").orEmpty()) { nav.navigate("login") { popUpTo(0) { inclusive = true } } } }
        composable("newpass/{token}", arguments = listOf(navArgument("token") { type = NavType.StringType })) { NewPasswordScreen(it.arguments?.getString("token").orEmpty()) { nav.navigate("login") { popUpTo(0) { inclusive = true } } } }
        }

        // ── Мини-плеер и живые баннеры событий/сообщений — сверху.
        run {
            // Stacked top-down in declaration order: mini player, then event banner, then message
            // banner.
            Column(
                Modifier.align(Alignment.TopCenter).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val audio by AudioController.state.collectAsState()
                // Мини-плеер виден, пока выбран трек (msgId != -1).
                if (audio.msgId != -1) {
                    ru.pelvevex.app.ui.screens.MiniAudioPlayer(
                        audio,
                        onPlayPause = { AudioController.toggle() },
                        onSpeed = { AudioController.cycleSpeed() },
                        onClose = { AudioController.stop() },
                    )
                }
                // Unrecognised event types fall back to a generic new-event string.
                notifBanner.value?.let { n ->
                    // локализованный текст события по его типу
                    val label = stringResource(when (n.type) {
                        "follow" -> R.string.event_followed_you
                        "like" -> R.string.event_liked
                        "comment" -> R.string.event_commented
                        "gift" -> R.string.event_gift
                        "story_like" -> R.string.event_liked_story
                        else -> R.string.notif_event_new_lower
                    })
                    ru.pelvevex.app.ui.screens.EventBanner(
                        actorName = n.actorName,
                        actorAvatarUrl = n.actorAvatarUrl,
                        eventLabel = label,
                        onOpen = { if (n.actorPelvevexId.isNotBlank()) {
                            nav.navigate("userpage/${Uri.encode(n.actorPelvevexId)}") { launchSingleTop = true }
                        }; notifBanner.value = null },
                        onDismiss = { notifBanner.value = null },
                    )
                }
                // Group messages open the group chat by chatId and title. Direct messages open the
                // chat by sender id and name.
                msgBanner.value?.let { m ->
                    ru.pelvevex.app.ui.screens.InAppBanner(
                        m,
                        onOpen = {
                            if (m.isGroup) {
                                nav.navigate("groupchat/${m.chatId}/${Uri.encode(m.chatTitle)}") { launchSingleTop = true }
                            } else {
                                nav.navigate("chat/${Uri.encode(m.fromPelvevexId)}/${Uri.encode(m.fromName)}") { launchSingleTop = true }
                            }
                            msgBanner.value = null
                        },
                        onDismiss = { msgBanner.value = null },
                    )
                }
            }
        }

        // ── Сторис-оверлей: рисуем ПОВЕРХ всех экранов через Box в корне.
        // queue/highlightId/startStoryId берутся из StoryOverlay, пока isOpen.
        if (ru.pelvevex.app.ui.screens.StoryOverlay.isOpen) {
            // Declared after the banner column, so the viewer covers the banners as well as the
            // screens. A null id is passed as "".
            ru.pelvevex.app.ui.screens.StoryViewerScreen(
                pelvevexId = ru.pelvevex.app.ui.screens.StoryOverlay.pelvevexId ?: "",
                onBack = { ru.pelvevex.app.ui.screens.StoryOverlay.hide() },
                onOpenUser = { vid ->
                    ru.pelvevex.app.ui.screens.StoryOverlay.hide()
                    nav.navigate("userpage/${Uri.encode(vid)}") { launchSingleTop = true }
                },
                onStartChat = { vid, name ->
                    ru.pelvevex.app.ui.screens.StoryOverlay.hide()
                    nav.navigate("chat/${Uri.encode(vid)}/${Uri.encode(name)}") { launchSingleTop = true }
                },
                startStoryId = ru.pelvevex.app.ui.screens.StoryOverlay.startStoryId,
                queue = ru.pelvevex.app.ui.screens.StoryOverlay.queue,
                highlightId = ru.pelvevex.app.ui.screens.StoryOverlay.highlightId,
            )
        }
        // Story camera, gallery pick, composer, highlight editor and close-friends list, opened through StoryOverlay's flags.
        ru.pelvevex.app.ui.screens.StoryOverlayHost()
    }
}
