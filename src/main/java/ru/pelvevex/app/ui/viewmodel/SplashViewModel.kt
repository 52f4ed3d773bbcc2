/*
 * Decides at launch whether to enter as a signed-in user: with no stored token onGuest runs at
 * once, otherwise me() confirms the session in viewModelScope and either onAuthed runs or the
 * session is cleared before onGuest.
 */
package ru.pelvevex.app.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

/** Проверка сохранённой сессии при запуске. */
class SplashViewModel(app: Application) : AndroidViewModel(app) {
    private val repo: AuthRepository = AuthRepository(app)

    fun restore(onAuthed: () -> Unit, onGuest: () -> Unit) {
        // The no-token path calls back synchronously, before restore returns.
        if (!repo.hasToken()) {
            onGuest()
            return
        }
        viewModelScope.launch {
            when (repo.me()) {
                is ApiResult.Ok -> onAuthed()
                is ApiResult.Err -> {
                    // Сессию подтвердить не удалось — разлогиниваемся.
                    repo.logout()
                    onGuest()
                }
            }
        }
    }
}
