/*
 * Validates a new password and reset token on the device, then submits them through AuthRepository
 * and publishes loading, error or done as ResetState; the request starts only when every local
 * check passes.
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

/** Завершение сброса пароля по токену. */
class ResetPasswordViewModel(app: Application) : AndroidViewModel(app) {
    private val repo: AuthRepository = AuthRepository(app)
    private val _s = MutableStateFlow(ResetState())
    val state: StateFlow<ResetState> = _s

    /**
     * Checks run in order and the first failure wins: "abc" with repeat "xyz" yields the
     * minimum-length error, not the mismatch, and each outcome replaces the whole state.
     */
    fun submit(token: String, password: String, passwordRepeat: String) {
        // Пароль — минимум 8 символов.
        if (password.length < 8) {
            _s.value = ResetState(error = str(R.string.err_password_min))
            return
        }
        if (password != passwordRepeat) {
            _s.value = ResetState(error = str(R.string.err_passwords_mismatch))
            return
        }
        if (token.isBlank()) {
            _s.value = ResetState(error = str(R.string.err_link_invalid))
            return
        }
        // Loading is set before launch, and the repository result then overwrites it with done or
        // the server's message.
        _s.value = ResetState(loading = true)
        viewModelScope.launch {
            when (val r = repo.resetPassword(token, password, passwordRepeat)) {
                is ApiResult.Ok -> _s.value = ResetState(done = true)
                is ApiResult.Err -> _s.value = ResetState(error = r.message)
            }
        }
    }
}
