/*
 * Renders the sign-in form. The typed identifier, password and remember-me flag live in saveable
 * local state, while loading and error come from a LoginViewModel's state. Pressing the sign-in
 * button passes the current three values and the onLoggedIn callback to the view model's login, so
 * this screen forwards onLoggedIn rather than calling it. The forgot-password and register links
 * only invoke their own callbacks.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexAuthCard
import ru.pelvevex.app.ui.components.PelvevexAuthField
import ru.pelvevex.app.ui.components.PelvevexAuthHeader
import ru.pelvevex.app.ui.components.PelvevexAuthPasswordField
import ru.pelvevex.app.ui.components.PelvevexCheckbox
import ru.pelvevex.app.ui.components.PelvevexError
import ru.pelvevex.app.ui.components.PelvevexInput
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.components.PelvevexTextLink
import ru.pelvevex.app.ui.viewmodel.LoginViewModel

/**
 * All three callbacks come from the caller. The view model decides when onLoggedIn runs and with
 * which String.
 */
@Composable
fun LoginScreen(
    onLoggedIn: (String) -> Unit,
    onForgot: () -> Unit,
    onRegister: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // object and its state survive recomposition and configuration changes.
    val viewModel: LoginViewModel = viewModel()
    // collectAsState recomposes the screen on every new emission of state. Its loading and error
    // values drive the button and the error line below.
    val uiState by viewModel.state.collectAsState()
    // rememberSaveable keeps these values in saved instance state, so typed text, including the
    // password, outlives rotation and activity recreation.
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Remember-me starts checked unless the user clears it.
    var rememberMe by rememberSaveable { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // verticalScroll lets the form scroll when the height is too small. imePadding adds bottom
        // padding equal to the on-screen keyboard's height, so the lower fields can still be
        // scrolled into view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            PelvevexAuthHeader(
                title = stringResource(R.string.auth_sign_in),
                subtitle = stringResource(R.string.auth_login_subtitle),
            )
            Spacer(Modifier.height(22.dp))
            PelvevexAuthCard {
                // KeyboardType.Email only picks the keyboard layout and does not validate the
                // text. Length is capped at 254 characters, and characters rejected by
                // PelvevexInput.noCyrillic are not accepted.
                PelvevexAuthField(
                    value = identifier,
                    onValueChange = { identifier = it },
                    label = stringResource(R.string.auth_identifier_label),
                    placeholder = stringResource(R.string.auth_identifier_hint),
                    leadingIcon = R.drawable.ic_person,
                    keyboardType = KeyboardType.Email,
                    maxLength = 254,
                    allowChar = PelvevexInput.noCyrillic,
                )
                // The password uses the same character filter as the identifier, with a lower cap
                // of 64 characters.
                PelvevexAuthPasswordField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.auth_password_label),
                    placeholder = stringResource(R.string.auth_password_hint),
                    maxLength = 64,
                    allowChar = PelvevexInput.noCyrillic,
                )
                PelvevexCheckbox(
                    checked = rememberMe,
                    onCheckedChange = { rememberMe = it },
                    label = stringResource(R.string.auth_remember_me),
                )
                PelvevexError(uiState.error)
                // The lambda reads the state delegates when it is invoked, so login receives the
                // values as they are at the moment of the tap.
                PelvevexPrimaryButton(
                    text = stringResource(R.string.auth_sign_in),
                    onClick = { viewModel.login(identifier, password, rememberMe, onLoggedIn) },
                    loading = uiState.loading,
                )
            }
            Spacer(Modifier.height(20.dp))
            // Both links call the caller's navigation callbacks directly and do not touch view
            // model state.
            PelvevexTextLink(
                text = stringResource(R.string.auth_forgot),
                onClick = onForgot,
                leadingIcon = R.drawable.ic_lock,
                centered = true,
            )
            Spacer(Modifier.height(6.dp))
            PelvevexTextLink(
                text = stringResource(R.string.auth_register),
                onClick = onRegister,
                leadingIcon = R.drawable.ic_person,
                centered = true,
            )
        }
    }
}
