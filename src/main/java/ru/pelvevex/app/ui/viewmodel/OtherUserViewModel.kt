/*
 * Runs another user's profile screen: it publishes OtherUserState through a StateFlow and calls
 * the repository in viewModelScope coroutines. load must run first, because it stores the id that
 * toggleFollow, toggleBlock and reload use, and those do nothing while the id is blank. Each
 * toggle changes its flag in state at once, sends the new value, and on error restores the earlier
 * flags with a failure toast. clearToast sets the toast back to null.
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

class OtherUserViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)

    private val _s = MutableStateFlow(OtherUserState())
    val state: StateFlow<OtherUserState> = _s

    /**
     * Id of the profile shown; empty until load runs.
     */
    private var vid: String = ""
    private var loaded = false

    fun load(pelvevexId: String) {
        // Only the first call per id fetches; a call with another id loads that user.
        if (loaded && pelvevexId == vid) return
        loaded = true
        vid = pelvevexId
        // Replaces the whole state, so a previous user's profile, flags and toast are dropped
        // before the fetch finishes.
        _s.value = OtherUserState(loading = true)
        viewModelScope.launch {
            when (val r = repo.getUser(pelvevexId)) {
                is ApiResult.Ok -> _s.value = OtherUserState(
                    loading = false, user = r.data,
                    following = r.data.isFollowing, blocked = r.data.isBlocked,
                )
                is ApiResult.Err -> _s.value = OtherUserState(loading = false, error = r.message)
            }
        }
    }

    fun toggleFollow() {
        if (vid.isBlank()) return
        // Read from current state, so two quick taps send true and then false as two separate
        // requests.
        val newValue = !_s.value.following
        _s.value = _s.value.copy(following = newValue)  // optimistic
        viewModelScope.launch {
            when (repo.setFollow(vid, newValue)) {
                is ApiResult.Ok -> {
                    _s.value = _s.value.copy(toast = str(if (newValue) R.string.notice_followed else R.string.notice_unfollowed))
                    reload()  // the follower counter is the server's
                }
                is ApiResult.Err -> _s.value = _s.value.copy(
                    following = !newValue,
                    toast = str(R.string.notice_failed),
                )
            }
        }
    }

    fun toggleBlock() {
        if (vid.isBlank()) return
        val newValue = !_s.value.blocked
        // Saved because blocking also forces following to false; on error the earlier value must
        // come back, not just the opposite of the new one.
        val prevFollowing = _s.value.following
        _s.value = _s.value.copy(blocked = newValue, following = if (newValue) false else _s.value.following)
        viewModelScope.launch {
            // On failure both blocked and following are reverted.
            when (repo.setBlock(vid, newValue)) {
                is ApiResult.Ok -> _s.value = _s.value.copy(
                    toast = str(if (newValue) R.string.notice_blocked else R.string.notice_unblocked),
                )
                is ApiResult.Err -> _s.value = _s.value.copy(
                    blocked = !newValue,
                    following = prevFollowing,
                    toast = str(R.string.notice_failed),
                )
            }
        }
    }

    fun clearToast() { _s.value = _s.value.copy(toast = null) }

    /** Re-fetch this user's profile from the server. */
    fun reload() {
        if (vid.isBlank()) return
        viewModelScope.launch {
            // On error nothing changes, so the flags set by a toggle stay; on success the profile
            // and both flags are replaced with the server's, and the toast is kept.
            when (val r = repo.getUser(vid)) {
                is ApiResult.Ok -> _s.value = _s.value.copy(
                    user = r.data, following = r.data.isFollowing, blocked = r.data.isBlocked,
                )
                else -> {}
            }
        }
    }
}
