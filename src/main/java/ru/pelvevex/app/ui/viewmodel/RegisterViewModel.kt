/*
 * Checks the registration form locally and, if it passes, sends one request through the
 * repository, publishing progress and outcome as RegisterState. Each step replaces the whole
 * state, so an old error or result never stays beside a new one.
 */
package ru.pelvevex.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.RegisterRequest

class RegisterViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = AuthRepository(app)

    private val _s = MutableStateFlow(RegisterState())
    val state: StateFlow<RegisterState> = _s

    /** Отправить заявку на регистрацию. */
    fun register(pelvevexId: String, name: String, email: String, password: String, passwordRepeat: String) {
        // Checks stop at the first failure; passwordRepeat is not checked for blank, since a blank
        // repeat of a filled password fails the mismatch test.
        if (pelvevexId.isBlank() || name.isBlank() || email.isBlank() || password.isBlank()) {
            _s.value = RegisterState(error = str(R.string.err_fill_all)); return
        }
        if (password != passwordRepeat) {
            _s.value = RegisterState(error = str(R.string.err_passwords_mismatch)); return
        }
        // Length counts characters: a 7-character password such as "abcdefg" is rejected, an
        // 8-character one passes.
        if (password.length < 8) {
            _s.value = RegisterState(error = str(R.string.err_password_min)); return
        }
        _s.value = RegisterState(loading = true)
        viewModelScope.launch {
            // Id, name and email are trimmed; both passwords are sent as typed, so spaces count.
            when (val r = repo.register(
                RegisterRequest(pelvevexId.trim(), name.trim(), email.trim(), password, passwordRepeat),
            )) {
                is ApiResult.Ok -> _s.value = RegisterState(done = r.data)
                is ApiResult.Err -> _s.value = RegisterState(error = r.message)
            }
        }
    }
}
