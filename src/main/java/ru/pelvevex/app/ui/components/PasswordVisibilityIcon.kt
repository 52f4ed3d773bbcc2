/*
 * Draws the password visibility icon as a composable function object; reading the shared boolean
 * state here means the icon redraws whenever another holder flips that state.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexColors

class PasswordVisibilityIcon(
    private val colors: PelvevexColors,
    private val visibleState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A true value picks the eye-off drawable and the hide label, while false picks the eye
        // drawable and the show label.
        Icon(
            painter = painterResource(
                if (visibleState.value) R.drawable.ic_eye_off else R.drawable.ic_eye
            ),
            contentDescription = stringResource(
                if (visibleState.value) R.string.password_hide else R.string.password_show
            ),
            tint = colors.textSecondary,
        )
    }
}
