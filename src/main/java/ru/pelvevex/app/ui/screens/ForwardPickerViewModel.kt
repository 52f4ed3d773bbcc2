package ru.pelvevex.app.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

class ForwardPickerViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = AuthRepository(app)

    val chats = MutableStateFlow<List<ChatInfo>>(emptyList())
    val results = MutableStateFlow<List<ChatInfo>>(emptyList())

    private var loaded = false

    /** Сбрасываем результаты поиска. */
    fun clearSearch() { if (results.value.isNotEmpty()) results.value = emptyList() }

    fun load() {
        // Set before the request finishes, so loading happens once; a failed fetch leaves chats
        // empty and is never retried.
        if (loaded) return; loaded = true
        viewModelScope.launch {
            (repo.getChats() as? ApiResult.Ok)?.let { chats.value = it.data }
        }
    }

    /**
     * Errors keep earlier results; older queries aren't cancelled, so the last response to arrive
     * wins.
     */
    fun search(q: String) {
        viewModelScope.launch {
            (repo.searchUsers(q) as? ApiResult.Ok)?.let { results.value = it.data }
        }
    }
}
