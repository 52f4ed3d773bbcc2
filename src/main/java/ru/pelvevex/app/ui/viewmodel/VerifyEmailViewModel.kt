/*
 * Confirms an e-mail address with a token through AuthRepository, exposing progress and errors as
 * VerifyState and signalling success only through the onAuthed callback.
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

/** Подтверждение e-mail по токену. */
class VerifyEmailViewModel(app: Application) : AndroidViewModel(app) {
    private val repo: AuthRepository = AuthRepository(app)
    private val _s = MutableStateFlow(VerifyState())
    val state: StateFlow<VerifyState> = _s

    fun verify(token: String, onAuthed: () -> Unit) {
        if (token.isBlank()) {
            _s.value = VerifyState(loading = false, error = str(R.string.err_link_invalid))
            return
        }
        _s.value = VerifyState(loading = true)
        viewModelScope.launch {
            // On success the state stays at loading and onAuthed is the only signal; a failure
            // clears loading and shows the repository's message.
            when (val r = repo.verifyEmail(token)) {
                is ApiResult.Ok -> onAuthed()
                is ApiResult.Err -> _s.value = VerifyState(loading = false, error = r.message)
            }
        }
    }
}
