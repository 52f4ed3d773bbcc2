/*
 * Renders a scrolling settings page with two action rows, one for logging out and one for deleting
 * the account, each opening its own confirmation UI through a boolean state flag. Confirming
 * logout only closes the dialog and hands control to the onLoggedOut callback. Deletion passes the
 * entered password to the repository in a coroutine. Success also ends in onLoggedOut, while an
 * error message is shown as a notice over the page.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexNotice

/**
 * Danger zone / account termination hub.
 *
 * Covers disconnecting (logout) and permanently deleting the account, both destructive.
 * Logout asks for confirmation first; delete goes through [DeleteAccountFlow], which asks
 * for the password and then calls `authRepository.deleteAccount`.
 */
@Composable
fun DangerZoneScreen(onBack: () -> Unit, onLoggedOut: () -> Unit) {
    // System back and the swipe gesture on the Box both route to the same onBack callback.
    BackHandler(onBack = onBack)
    val ctx = LocalContext.current
    // remember keeps one repository instance across recompositions; it has no keys, so it is not
    // rebuilt if the context changes.
    val authRepository = remember { AuthRepository(ctx) }
    // Coroutines launched in this scope are cancelled when the screen leaves the composition, so a
    // pending delete request's result is then not handled here.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Null means no notice is shown; onHidden resets it to null so that setting the same error
    // text again is a real state change and shows a fresh notice.
    var notice by remember { mutableStateOf<String?>(null) }
    var showLogout by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onBack),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsTopBar(
                title = stringResource(R.string.settings_danger),
                subtitle = stringResource(R.string.danger_subtitle),
                onBack = onBack,
            )

            SettingsGroupLabel(stringResource(R.string.danger_group_logout))
            SettingsCard {
                SettingsActionRow(
                    icon = R.drawable.ic_leave_door,
                    title = stringResource(R.string.danger_logout_title),
                    subtitle = stringResource(R.string.danger_logout_sub),
                    onClick = { showLogout = true },
                )
            }
            SettingsHint(stringResource(R.string.danger_logout_hint))

            SettingsGroupLabel(stringResource(R.string.danger_group_delete))
            SettingsCard {
                SettingsActionRow(
                    icon = R.drawable.ic_warning_outline,
                    title = stringResource(R.string.danger_delete_title),
                    subtitle = stringResource(R.string.danger_delete_sub),
                    danger = true,
                    onClick = { showDelete = true },
                )
            }
            SettingsHint(stringResource(R.string.danger_delete_hint))

            Spacer(Modifier.height(28.dp))
        }
        // Declared after the Column so it draws above the page content, pinned to the top just
        // below the status bar.
        PelvevexNotice(notice, Modifier.align(Alignment.TopCenter).statusBarsPadding(), onHidden = { notice = null })
    }

    // The dialog is composed only while the flag is true; clearing the flag in either callback
    // removes it.
    if (showLogout) {
        PelvevexConfirmDialog(
            title = stringResource(R.string.danger_logout_confirm_title),
            message = stringResource(R.string.danger_logout_confirm_message),
            confirmText = stringResource(R.string.action_logout),
            danger = true,
            onConfirm = { showLogout = false; onLoggedOut() },
            onDismiss = { showLogout = false },
        )
    }

    if (showDelete) {
        DeleteAccountFlow(
            onDismiss = { showDelete = false },
            onConfirm = { password ->
                scope.launch {
                    // On an error showDelete stays true, so the delete flow remains composed and
                    // the user can try again while the notice shows the message.
                    val result = authRepository.deleteAccount(password)
                    when (result) {
                        is ApiResult.Ok -> { showDelete = false; onLoggedOut() }
                        is ApiResult.Err -> notice = result.message
                    }
                }
            },
        )
    }
}
