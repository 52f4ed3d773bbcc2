/*
 * Validates login input, sends it to the repository, and reports progress and errors through a
 * state flow. Blank fields fail locally without a request. Otherwise the trimmed login, the
 * untrimmed password and the remember flag go to the repository. On success, its string result is
 * passed to onSuccess.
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

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)

    private val _s = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _s

    fun login(login: String, password: String, remember: Boolean, onSuccess: (String) -> Unit) {
        // isBlank also rejects whitespace-only input such as three spaces, so no request is sent.
        if (login.isBlank() || password.isBlank()) {
            _s.value = LoginState(loading = false, error = str(R.string.err_fill_login_password))
            return
        }
        _s.value = LoginState(loading = true)
        viewModelScope.launch {
            val res = repo.login(login.trim(), password, remember)
            when (res) {
                is ApiResult.Ok -> {
                    // State is cleared before onSuccess runs, so no stale error remains when the
                    // callback acts.
                    _s.value = LoginState(loading = false)
                    onSuccess(res.data)
                }
                is ApiResult.Err -> _s.value = LoginState(loading = false, error = res.message)
            }
        }
    }
}
