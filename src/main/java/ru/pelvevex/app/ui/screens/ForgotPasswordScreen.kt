/*
 * Shows a password-reset request screen that reads its status from a ForgotPasswordViewModel and
 * keeps the typed email locally until it is sent. Tapping the send button passes the current text
 * to model.submit. While state.message is null, the screen shows the email form, a hint and a
 * sign-in link. Once a message arrives, the form is replaced by that message and a sign-in button,
 * and both routes back call onBack.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexAuthCard
import ru.pelvevex.app.ui.components.PelvevexAuthField
import ru.pelvevex.app.ui.components.PelvevexAuthHeader
import ru.pelvevex.app.ui.components.PelvevexInfoAlert
import ru.pelvevex.app.ui.components.PelvevexInput
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.components.PelvevexTextLink
import ru.pelvevex.app.ui.viewmodel.ForgotPasswordViewModel

@Composable
fun ForgotPasswordScreen(onBack: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same model
    // and its state outlive recomposition.
    val model = viewModel<ForgotPasswordViewModel>()
    val state by model.state.collectAsState()
    // The email lives only in this composable, saved across configuration changes; the view model
    // sees it only when submit is called.
    var email by rememberSaveable { mutableStateOf("") }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PelvevexAuthHeader(stringResource(R.string.auth_forgot), stringResource(R.string.auth_forgot_subtitle))
            Spacer(Modifier.height(22.dp))
            // The let block ends with a composable call returning Unit, never null, so the elvis
            // branch runs only when message itself is null, never both.
            state.message?.let {
                PelvevexInfoAlert(it)
                Spacer(Modifier.height(16.dp))
                PelvevexPrimaryButton(stringResource(R.string.auth_sign_in), onBack)
            } ?: run {
                PelvevexAuthCard {
                    // Input is limited to 254 characters, and PelvevexInput.emailChar decides
                    // which characters are accepted.
                    PelvevexAuthField(email, { email = it }, "Email", stringResource(R.string.auth_email_your_hint), R.drawable.ic_mail, KeyboardType.Email, maxLength = 254, allowChar = PelvevexInput.emailChar)
                    // state.loading drives the button's loading look while a submit is in
                    // progress.
                    PelvevexPrimaryButton(stringResource(R.string.auth_send_email), { model.submit(email) }, loading = state.loading)
                }
                Spacer(Modifier.height(16.dp))
                PelvevexInfoAlert(stringResource(R.string.auth_forgot_info))
                Spacer(Modifier.height(16.dp))
                // Uses the same onBack as the button in the message branch, so both states lead
                // back to sign-in.
                PelvevexTextLink(stringResource(R.string.auth_sign_in), onBack, centered = true, leadingIcon = R.drawable.ic_person)
            }
        }
    }
}
