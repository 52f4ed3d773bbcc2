/*
 * Runs the forgot-password screen: submit shows loading, sends the trimmed email to the
 * repository, then publishes the resulting message in state.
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

class ForgotPasswordViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)

    private val _s = MutableStateFlow(ForgotState())
    val state: StateFlow<ForgotState> = _s

    fun submit(email: String) {
        // Replacing the whole state clears the previous message while the request runs.
        _s.value = ForgotState(loading = true)
        viewModelScope.launch {
            val result = repo.forgotPassword(email.trim())
            // Any result other than Ok shows the same neutral string instead of the server's error
            // text.
            val msg = (result as? ApiResult.Ok)?.data ?: str(R.string.auth_forgot_neutral)
            _s.value = ForgotState(loading = false, message = msg)
        }
    }
}
