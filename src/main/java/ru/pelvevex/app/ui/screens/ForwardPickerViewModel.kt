package ru.pelvevex.app.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FoundGroupDto
import ru.pelvevex.app.data.auth.UserDto

class ForwardPickerViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = AuthRepository(app)

    val chats = MutableStateFlow<List<ChatSummaryDto>>(emptyList())
    val results = MutableStateFlow<List<UserDto>>(emptyList())
    val groups = MutableStateFlow<List<FoundGroupDto>>(emptyList())

    private var loaded = false

    private var query = ""

    /** Сбрасываем результаты поиска. */
    fun clearSearch() { query = ""; if (results.value.isNotEmpty()) results.value = emptyList() }

    fun load() {
        // Set before the request finishes, so loading happens once; a failed fetch leaves chats
        // empty and is never retried.
        if (loaded) return; loaded = true
        viewModelScope.launch {
            (repo.getChats() as? ApiResult.Ok)?.let { chats.value = it.data }
        }
    }

    /**
     * Errors keep earlier results; a reply to an older query is dropped, so the results follow
     * the last query.
     */
    fun search(q: String) {
        query = q
        viewModelScope.launch {
            (repo.searchUsers(q) as? ApiResult.Ok)?.let { if (q == query) results.value = it.data }
        }
    }

    /** Groups found by name or @alias (the server's foundGroups of the chat search). */
    fun searchGroups(q: String) {
        query = q
        viewModelScope.launch {
            (repo.getChatsAndFolders(q) as? ApiResult.Ok)?.let { if (q == query) groups.value = it.data.foundGroups }
        }
    }

    /**
     * Forwards [ids] one by one into the chat [chatId], or into the direct chat with [vid] (created
     * first when there is none). onDone gets the chat id, or null when nothing could be sent.
     */
    fun forward(chatId: Long?, vid: String, ids: List<Long>, onDone: (Long?) -> Unit) {
        viewModelScope.launch {
            val cid = chatId ?: when (val c = repo.createDirect(vid)) {
                is ApiResult.Ok -> c.data.chatId
                is ApiResult.Err -> null
            }
            val sent = cid != null && ids.map { repo.forward(cid, it) }.any { it is ApiResult.Ok }
            onDone(cid.takeIf { sent })
        }
    }
}
