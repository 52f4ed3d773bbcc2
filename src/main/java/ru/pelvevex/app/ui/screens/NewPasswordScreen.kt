/*
 * Renders the screen for choosing a new password during a reset, driven by ResetPasswordViewModel.
 * The two entries live in saveable local state, and pressing save sends them with the reset token
 * to submit. The view model's state then flows back as a loading flag for the button, an error
 * line, and a done flag that lays a success dialog over the screen and carries onDone.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexAuthCard
import ru.pelvevex.app.ui.components.PelvevexAuthHeader
import ru.pelvevex.app.ui.components.PelvevexAuthPasswordField
import ru.pelvevex.app.ui.components.PelvevexError
import ru.pelvevex.app.ui.components.PelvevexInput
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.components.PelvevexSuccessDialog
import ru.pelvevex.app.ui.viewmodel.ResetPasswordViewModel

@Composable
fun NewPasswordScreen(token: String, onDone: () -> Unit) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so recomposition
    // reuses the same model and its state.
    val model: ResetPasswordViewModel = viewModel()
    // Collecting a StateFlow means every change to loading, error or done recomposes this
    // function.
    val state by model.state.collectAsState()
    // rememberSaveable keeps typed text across configuration changes; plain remember would clear
    // both fields on rotation.
    var p1 by rememberSaveable { mutableStateOf("") }
    // Both entries go to submit as typed; this screen never compares them.
    var p2 by rememberSaveable { mutableStateOf("") }

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // verticalScroll together with imePadding lets the column scroll to fields the keyboard
        // would cover.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PelvevexAuthHeader(
                stringResource(R.string.auth_new_password),
                stringResource(R.string.auth_new_password_subtitle),
            )

            Spacer(Modifier.height(22.dp))

            PelvevexAuthCard {
                PelvevexAuthPasswordField(
                    p1, { p1 = it },
                    stringResource(R.string.auth_new_password),
                    stringResource(R.string.auth_new_password_hint),
                    64,
                    PelvevexInput.noCyrillic,
                )
                PelvevexAuthPasswordField(
                    p2, { p2 = it },
                    stringResource(R.string.auth_password_repeat_label),
                    stringResource(R.string.auth_new_password_repeat_hint),
                    64,
                    PelvevexInput.noCyrillic,
                )
                // The error comes only from view model state, so a local mismatch never shows here
                // until submit reports it.
                PelvevexError(state.error)
                // The token and both entries are read at click time, so the latest typed values
                // are sent.
                PelvevexPrimaryButton(
                    stringResource(R.string.action_save),
                    { model.submit(token, p1, p2) },
                    loading = state.loading,
                )
            }
        }
    }

    // Сообщение об успешной смене пароля поверх экрана.
    if (state.done) {
        // This sits outside the Box, so it draws over the form, and onDone is reached only through
        // the dialog.
        PelvevexSuccessDialog(
            stringResource(R.string.auth_password_changed_title),
            stringResource(R.string.auth_password_changed_message),
            stringResource(R.string.auth_sign_in),
            onDone,
        )
    }
}
