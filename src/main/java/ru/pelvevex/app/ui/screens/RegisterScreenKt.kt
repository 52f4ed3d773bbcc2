/*
 * Renders the account registration form and its success state, driven by a RegisterViewModel. The
 * five inputs live in saveable local state, and the view model's state flow supplies the loading,
 * error and done values. The screen's only validation is a format check on the ID, used for
 * display, and it passes all five raw strings to the view model on submit. While done is null the
 * form is shown; once it is non-null the form is replaced by a success alert with a sign-in
 * button. Both that button and the link under the form call the same onLogin callback.
 */
@file:JvmName("RegisterScreenKt")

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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexAuthCard
import ru.pelvevex.app.ui.components.PelvevexAuthField
import ru.pelvevex.app.ui.components.PelvevexAuthHeader
import ru.pelvevex.app.ui.components.PelvevexAuthPasswordField
import ru.pelvevex.app.ui.components.PelvevexError
import ru.pelvevex.app.ui.components.PelvevexInput
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.components.PelvevexSuccessAlert
import ru.pelvevex.app.ui.components.PelvevexTextLink
import ru.pelvevex.app.ui.viewmodel.RegisterViewModel

@Composable
fun RegisterScreen(onLogin: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its state survive recomposition. Collecting its state as Compose State makes any
    // change to loading, error or done recompose this screen.
    val vm: RegisterViewModel = viewModel()
    val state by vm.state.collectAsState()
    // rememberSaveable keeps each typed value across recreation such as rotation. All five fields
    // start empty.
    var pelvevexId by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    // The ID must be 3 to 20 ASCII letters, digits or underscores, so an empty field counts as
    // invalid. This is recomputed on every recomposition and only drives the field's valid
    // display.
    val pelvevexIdValid = pelvevexId.matches(Regex("^[A-Za-z0-9_]{3,20}$"))

    // The Column inside fills this Box, so the top-start alignment has no visible effect on its
    // content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {

        // Because imePadding comes after verticalScroll, the keyboard's inset becomes padding
        // inside the scrollable content, so lower fields can be scrolled above the keyboard.
        // Center arrangement only takes effect when the content is shorter than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PelvevexAuthHeader(stringResource(R.string.auth_register), stringResource(R.string.auth_register_subtitle), compact = false)
            Spacer(Modifier.height(14.dp))

            // Only whether done is null matters here; its value is never read. The typed values
            // stay in saveable state while the form is hidden.
            if (state.done != null) {
                PelvevexSuccessAlert(
                    title = stringResource(R.string.auth_register_done_title),
                    message = stringResource(R.string.auth_register_done_message)
                )
                Spacer(Modifier.height(16.dp))
                PelvevexPrimaryButton(text = stringResource(R.string.auth_sign_in), onClick = onLogin)
            } else {
                PelvevexAuthCard(spacing = 10.dp) {
                    // maxLength 20 matches the upper bound of the ID pattern above. However, a
                    // value of 1 or 2 characters can still be typed and will show as invalid. The
                    // label is a fixed string rather than a resource.
                    PelvevexAuthField(
                        value = pelvevexId,
                        onValueChange = { pelvevexId = it },
                        label = "PelveVex ID",
                        placeholder = stringResource(R.string.auth_pelvevex_id_hint),
                        leadingIcon = R.drawable.ic_person,
                        valid = pelvevexIdValid,
                        maxLength = 20,
                        allowChar = PelvevexInput.idChar
                    )
                    PelvevexAuthField(
                        value = name,
                        onValueChange = { name = it },
                        label = stringResource(R.string.auth_name_label),
                        placeholder = stringResource(R.string.auth_name_hint),
                        leadingIcon = R.drawable.ic_person,
                        maxLength = 40
                    )
                    // The email has no format check on this screen. Its only limits are the
                    // 254-character cap and the character filter.
                    PelvevexAuthField(
                        value = email,
                        onValueChange = { email = it },
                        label = "Email",
                        placeholder = stringResource(R.string.auth_email_hint),
                        leadingIcon = R.drawable.ic_mail,
                        keyboardType = KeyboardType.Email,
                        maxLength = 254,
                        allowChar = PelvevexInput.emailChar
                    )
                    // Both password fields share the same cap and filter. The screen never
                    // compares them; both strings are handed to register as typed.
                    PelvevexAuthPasswordField(
                        value = password,
                        onValueChange = { password = it },
                        label = stringResource(R.string.auth_password_label),
                        placeholder = stringResource(R.string.auth_password_new_hint),
                        maxLength = 64,
                        allowChar = PelvevexInput.noCyrillic
                    )
                    PelvevexAuthPasswordField(
                        value = confirmPassword,
                        onValueChange = { confirmPassword = it },
                        label = stringResource(R.string.auth_password_repeat_label),
                        placeholder = stringResource(R.string.auth_password_repeat_hint),
                        maxLength = 64,
                        allowChar = PelvevexInput.noCyrillic
                    )
                    // The error shown here comes only from the view model's state, not from any
                    // local check.
                    PelvevexError(state.error)
                    // The lambda reads the field values at click time, so each press submits what
                    // is currently typed. The loading flag from state is forwarded to the button.
                    PelvevexPrimaryButton(
                        text = stringResource(R.string.auth_do_register),
                        onClick = { vm.register(pelvevexId, name, email, password, confirmPassword) },
                        loading = state.loading
                    )
                }
                Spacer(Modifier.height(14.dp))
                // This link lets a user leave for sign-in without registering, using the same
                // onLogin as the success button.
                PelvevexTextLink(
                    stringResource(R.string.auth_have_account),
                    onLogin,
                    accent = true,
                    leadingIcon = R.drawable.ic_person
                )
            }
        }
    }
}
