/*
 * Composes the app's root. Inside the theme it starts an update check and, on Android 13 and
 * later, asks for the notification permission when it is missing. It then stacks the navigation
 * host under a bottom-aligned update banner. The two MutableState holders come from the activity,
 * so the host can react to a deep link or a tapped push chat the activity sets at any time. The
 * realtime socket and push registration start from the host's onSignedIn callback, not when this
 * composable first appears.
 */
package ru.pelvevex.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.push.DeviceRegistrar
import ru.pelvevex.app.ui.components.UpdateBanner
import ru.pelvevex.app.ui.navigation.PelvevexNavHost
import ru.pelvevex.app.ui.screens.NotifPermissionCallback
import ru.pelvevex.app.ui.theme.PelvevexTheme
import ru.pelvevex.app.ui.viewmodel.UpdateViewModel

/**
 * The app root that MainActivity sets: the chosen theme, the navigation with the deep link and the
 * tapped push chat, the update banner above it, the notification permission request, and the
 * realtime socket with the push token sync once a signed-in screen (home) is reached.
 */
@Composable
fun PelveVexApp(
    deepLinkUri: MutableState<Uri?>,
    pushChat: MutableState<Pair<String, String>?>,
) {
    PelvevexTheme {
        val ctx = LocalContext.current
        // viewModel() ties UpdateViewModel to the surrounding ViewModelStoreOwner. The update
        // state therefore outlives recomposition and configuration changes.
        val updates: UpdateViewModel = viewModel()
        val update by updates.state.collectAsState()
        // The launcher is registered during composition, which it must be before launch is called.
        // The granted flag goes to NotifPermissionCallback.
        val notifPermission = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(), NotifPermissionCallback,
        )
        // Keyed on Unit, so the update check and the permission check run once when the root
        // enters composition, not on every recomposition.
        LaunchedEffect(Unit) {
            updates.check()
            // Android 13 asks for the notification permission at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        Box(Modifier.fillMaxSize()) {
            PelvevexNavHost(
                deepLink = deepLinkUri,
                pushChat = pushChat,
                onSignedIn = {
                    Realtime.start(ctx)
                    DeviceRegistrar.register(ctx)
                },
            )
            // Declared after the nav host in the same Box, so the banner draws on top of the
            // screens. The navigation bar padding keeps it clear of the system bar.
            Box(Modifier.align(Alignment.BottomCenter).navigationBarsPadding()) {
                UpdateBanner(
                    update,
                    onUpdate = updates::startDownload,
                    onLater = updates::later,
                    onCancel = updates::cancel,
                    onGrant = updates::openInstallPermission,
                    onInstall = updates::install,
                    onRetry = updates::retry,
                )
            }
        }
    }
}
