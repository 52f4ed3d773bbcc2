/*
 * Loads the signed-in user's profile for the home screen and exposes it as a state flow.
 * Construction triggers load, which resets state and refetches. Refresh and avatar upload reuse
 * the repository's profile call. Logout stops realtime and audio before calling the repository's
 * logout.
 */
package ru.pelvevex.app.ui.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import ru.pelvevex.app.audio.AudioController
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.Realtime

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)

    private val _s = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _s

    init {
        load()
    }

    fun load() {
        // A full reset drops any earlier user or error while loading.
        _s.value = HomeState(loading = true)
        viewModelScope.launch {
            val res = repo.me()
            when (res) {
                is ApiResult.Ok -> _s.value = HomeState(loading = false, user = res.data)
                is ApiResult.Err -> _s.value = HomeState(loading = false, error = res.message)
            }
        }
    }

    fun logout(onDone: () -> Unit) {
        // Realtime and audio are stopped before logging out, and onDone is called synchronously
        // afterwards.
        Realtime.stop()
        AudioController.stop()
        repo.logout()
        onDone()
    }

    fun refresh() {
        viewModelScope.launch {
            val res = repo.me()
            // Unlike load, a failed refresh keeps the current user and shows no error.
            if (res is ApiResult.Ok) _s.value = _s.value.copy(loading = false, user = res.data)
        }
    }

    fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            val res = repo.uploadAvatar(uri)
            if (res is ApiResult.Ok) load()  // refetch profile so the new avatar shows up
        }
    }
}
