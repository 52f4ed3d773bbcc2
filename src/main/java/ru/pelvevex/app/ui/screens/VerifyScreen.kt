/*
 * Confirms a mail address from a link token through VerifyEmailViewModel and shows the outcome.
 * The screen starts verification in an effect keyed on the token and collects the view model's
 * state, showing a spinner while it is loading. Afterwards it shows a card with state.error and a
 * sign-in button, plus a hint about the link. The sign-in button calls the same onAuthed that
 * verify receives, so both lead to one callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexAuthCard
import ru.pelvevex.app.ui.components.PelvevexAuthHeader
import ru.pelvevex.app.ui.components.PelvevexError
import ru.pelvevex.app.ui.components.PelvevexInfoAlert
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.VerifyEmailViewModel

/**
 * Opened by the /app/verify?token= link from the mail: confirms the address once and calls
 * [onAuthed] on success; a dead or blank token shows the server's text and a way to sign in.
 */
@Composable
fun VerifyScreen(token: String, onAuthed: () -> Unit) {
    val model: VerifyEmailViewModel = viewModel()
    val state by model.state.collectAsState()
    // Keyed on the token so a second link opened on this screen is verified too.
    LaunchedEffect(token) { model.verify(token, onAuthed) }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
        Column(
            Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The header and its progress subtitle stay the same in every state; only the part
            // below them changes.
            PelvevexAuthHeader(stringResource(R.string.auth_verify_title), stringResource(R.string.auth_verify_progress))
            Spacer(Modifier.height(22.dp))
            if (state.loading) {
                CircularProgressIndicator(Modifier.size(32.dp), color = LocalPelvevexColors.current.primary)
            } else {
                // Reached whenever loading is false; the button calls onAuthed directly, without
                // another verify attempt.
                PelvevexAuthCard {
                    PelvevexError(state.error)
                    PelvevexPrimaryButton(stringResource(R.string.auth_sign_in), onAuthed)
                }
                Spacer(Modifier.height(16.dp))
                PelvevexInfoAlert(stringResource(R.string.auth_verify_check_link))
            }
        }
    }
}
