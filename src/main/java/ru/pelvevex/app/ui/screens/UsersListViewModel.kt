package ru.pelvevex.app.ui.screens

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto

/**
 * State for Followers / Following / subscribe screen, including optimistic
 * subscribe/block overrides so the UI flips instantly on tap.
 */
class UsersListViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)
    private val ctx: Context get() = getApplication<Application>()

    val followers: MutableStateFlow<List<UserDto>> = MutableStateFlow(emptyList())
    val following: MutableStateFlow<List<UserDto>> = MutableStateFlow(emptyList())
    val people: MutableStateFlow<List<UserDto>> = MutableStateFlow(emptyList())
    val myId: MutableStateFlow<String> = MutableStateFlow("")
    val toast: MutableStateFlow<String?> = MutableStateFlow(null)

    /** Optimistic subscribe state — keyed by pelvevexId. UI overrides server fields. */
    val subOverride: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    /** Optimistic block state — keyed by pelvevexId. */
    val blockOverride: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    private var loadedOnce = false

    private var searchSeq = 0

    /**
     * Load the followers and following lists (only once per view model).
     *  - `ofPelvevexId` blank   → current user's followers/following.
     *  - otherwise           → theirs.
     */
    fun load(ofPelvevexId: String = "") {
        // The flag is set before the coroutine starts, so only the first call loads anything;
        // later calls return at once, even with a different ofPelvevexId.
        if (loadedOnce) return
        loadedOnce = true
        viewModelScope.launch {
            if (ofPelvevexId.isBlank()) {
                // The three requests run one after another, and a failed one is skipped without
                // stopping the rest. Any list whose request fails keeps its previous value, which
                // starts empty.
                when (val r = repo.me()) {
                    is ApiResult.Ok -> myId.value = r.data.pelvevexId
                    is ApiResult.Err -> {}
                }
                when (val r = repo.myFollowers()) {
                    is ApiResult.Ok -> followers.value = r.data
                    is ApiResult.Err -> {}
                }
                when (val r = repo.myFollowing()) {
                    is ApiResult.Ok -> following.value = r.data
                    is ApiResult.Err -> {}
                }
            } else {
                // Here myId holds the viewed user's id, not the signed-in user's.
                myId.value = ofPelvevexId
                when (val r = repo.userFollowers(ofPelvevexId)) {
                    is ApiResult.Ok -> followers.value = r.data
                    is ApiResult.Err -> {}
                }
                when (val r = repo.userFollowing(ofPelvevexId)) {
                    is ApiResult.Ok -> following.value = r.data
                    is ApiResult.Err -> {}
                }
            }
        }
    }

    /** Search all users with optional filters. */
    fun search(qStr: String, country: String? = null, city: String? = null, gender: String? = null) {
        val seq = ++searchSeq
        viewModelScope.launch {
            when (val r = repo.searchUsers(qStr, country, city, gender)) {
                is ApiResult.Ok -> if (seq == searchSeq) people.value = r.data
                is ApiResult.Err -> {}
            }
        }
    }

    fun clearPeople() { if (people.value.isNotEmpty()) people.value = emptyList() }
    fun clearToast() { toast.value = null }

    /**
     * A local override wins over the server's isFollowing until it is removed; only a failed
     * block removes it.
     */
    fun isSubscribed(u: UserDto): Boolean = subOverride[u.pelvevexId] ?: u.isFollowing
    fun isBlocked(u: UserDto): Boolean = blockOverride[u.pelvevexId] ?: false

    fun toggleSub(u: UserDto) {
        // The target is read from the effective state, so a second tap before the reply reverses
        // the pending override.
        val target = !isSubscribed(u)
        subOverride[u.pelvevexId] = target
        viewModelScope.launch {
            val result = repo.setFollow(u.pelvevexId, target)
            when (result) {
                is ApiResult.Ok -> {
                    toast.value =
                        if (target) ctx.getString(R.string.notice_followed)
                        else ctx.getString(R.string.notice_unfollowed)
                }
                is ApiResult.Err -> {
                    // Revert the optimistic flip and surface the failure.
                    subOverride[u.pelvevexId] = !target
                    toast.value = ctx.getString(R.string.notice_failed)
                }
            }
        }
    }

    fun toggleBlock(u: UserDto) {
        val target = !isBlocked(u)
        blockOverride[u.pelvevexId] = target
        // Blocking also shows the user as unsubscribed. Unblocking leaves the subscribe override
        // as it is.
        val prevSub = subOverride[u.pelvevexId]
        if (target) subOverride[u.pelvevexId] = false
        viewModelScope.launch {
            val result = repo.setBlock(u.pelvevexId, target)
            when (result) {
                is ApiResult.Ok -> {
                    toast.value =
                        if (target) ctx.getString(R.string.notice_blocked)
                        else ctx.getString(R.string.notice_unblocked)
                }
                is ApiResult.Err -> {
                    // Both the block flag and the subscribe override set above are restored on
                    // failure.
                    blockOverride[u.pelvevexId] = !target
                    if (target) { if (prevSub == null) subOverride.remove(u.pelvevexId) else subOverride[u.pelvevexId] = prevSub }
                    toast.value = ctx.getString(R.string.notice_failed)
                }
            }
        }
    }
}
