/*
 * Keeps the chat-list screen state in one ChatsUi value held in a StateFlow, and updates it in
 * response to user actions on chats, groups and folders. Most actions change the local lists first
 * through mapChat, mapGroup or mapFolder, then call AuthRepository in viewModelScope. On
 * ApiResult.Err they either put back the previous value or reload everything, and set a snack
 * message that clearSnack later clears. load replaces every list with the server's data, and
 * reload calls it with no query. Catalog search keeps a request counter so that only the newest
 * reply updates the results.
 */
package ru.pelvevex.app.ui.screens

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.data.auth.MuteResult

class ChatsListViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)
    /**
     * The state starts with loading set to true, and it stays that way until the first load call
     * gets a reply of either kind.
     */
    private val _state = MutableStateFlow(ChatsUi(loading = true))
    val state: StateFlow<ChatsUi> = _state

    /**
     * Gets the text of a string resource through the Application context, so snack messages follow
     * the app's current locale.
     */
    private fun str(@StringRes id: Int): String = getApplication<Application>().getString(id)

    /** Перезагрузить данные. */
    private fun reload() = load()

    /** Обновить один диалог в списке (`op` возвращает изменённую копию). */
    private fun mapChat(chatId: Long, op: (ChatSummaryDto) -> ChatSummaryDto) {
        // The list is rebuilt and op runs on every row whose chatId matches. An unknown id leaves
        // the list unchanged, but the state is still reassigned.
        _state.value = _state.value.copy(chats = _state.value.chats.map { if (it.chatId == chatId) op(it) else it })
    }

    private fun mapFolder(folderId: Long, op: (FolderDto) -> FolderDto) {
        // A folder id is looked up in both the chat folders and the group folders, so the caller
        // doesn't need to know which kind the folder is.
        _state.value = _state.value.copy(
            folders = _state.value.folders.map { if (it.id == folderId) op(it) else it },
            groupFolders = _state.value.groupFolders.map { if (it.id == folderId) op(it) else it },
        )
    }

    private fun mapGroup(chatId: Long, op: (GroupSummaryDto) -> GroupSummaryDto) {
        // Works like mapChat, but over the groups list.
        _state.value = _state.value.copy(groups = _state.value.groups.map { if (it.chatId == chatId) op(it) else it })
    }

    fun clearSnack() {
        _state.value = _state.value.copy(snack = null)
    }

    fun load(q: String? = null) {
        viewModelScope.launch {
            // The optional query q is passed through to the repository. On Err the previous lists
            // are kept, and only loading and error change.
            when (val r = repo.getChatsAndFolders(q)) {
                is ApiResult.Ok -> _state.value = _state.value.copy(
                    loading = false,
                    error = null,
                    chats = r.data.chats,
                    groups = r.data.groups,
                    folders = r.data.folders,
                    groupFolders = r.data.groupFolders,
                    foundGroups = r.data.foundGroups,
                )
                is ApiResult.Err -> _state.value = _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** Закрепить / открепить диалог (оптимистично, на провале — откат + подсказка). */
    fun pinChat(chatId: Long, pinned: Boolean) {
        // The row is updated before the request so the UI reacts at once; the launch below rolls
        // it back if the server refuses.
        mapChat(chatId) { it.copy(pinned = pinned) }
        viewModelScope.launch {
            when (repo.pinChatInList(chatId, pinned)) {
                is ApiResult.Ok -> Unit
                is ApiResult.Err -> {
                    // The rollback writes the inverse of the requested value rather than a value
                    // saved earlier. For example, pinChat(5, true) that fails leaves chat 5 with
                    // pinned = false.
                    mapChat(chatId) { it.copy(pinned = !pinned) }
                    _state.value = _state.value.copy(snack = str(R.string.notice_failed))
                }
            }
        }
    }

    /** Закрепить / открепить группу (тот же эндпоинт, что и для чата). */
    fun pinGroup(chatId: Long, pinned: Boolean) {
        // Same optimistic pattern as pinChat, applied to the groups list.
        mapGroup(chatId) { it.copy(pinned = pinned) }
        viewModelScope.launch {
            when (repo.pinChatInList(chatId, pinned)) {
                is ApiResult.Ok -> Unit
                is ApiResult.Err -> {
                    mapGroup(chatId) { it.copy(pinned = !pinned) }
                    _state.value = _state.value.copy(snack = str(R.string.notice_failed))
                }
            }
        }
    }

    /** Поставить диалог в папку (null = убрать из папки) — оптимистично на сервер. */
    fun moveChat(chatId: Long, folderId: Long?) {
        // The current folderId is saved before the change so the rollback can restore it. It is
        // null both when the chat sits in no folder and when the chat isn't in the list.
        val old = _state.value.chats.find { it.chatId == chatId }?.folderId
        mapChat(chatId) { it.copy(folderId = folderId) }
        viewModelScope.launch {
            // Only Err is handled. On success the local value already matches what was sent.
            if (repo.moveChatToFolder(chatId, folderId) is ApiResult.Err) {
                mapChat(chatId) { it.copy(folderId = old) }
                _state.value = _state.value.copy(snack = str(R.string.err_move))
            }
        }
    }

    /** Переместить группу в папку (null = в основной список) — тот же эндпоинт. */
    fun moveGroup(chatId: Long, folderId: Long?) {
        // Same save, apply and roll back sequence as moveChat, over the groups list.
        val old = _state.value.groups.find { it.chatId == chatId }?.folderId
        mapGroup(chatId) { it.copy(folderId = folderId) }
        viewModelScope.launch {
            if (repo.moveChatToFolder(chatId, folderId) is ApiResult.Err) {
                mapGroup(chatId) { it.copy(folderId = old) }
                _state.value = _state.value.copy(snack = str(R.string.err_move))
            }
        }
    }

    /** Массовый перенос диалогов в папку. */
    fun moveChats(chatIds: List<Long>, folderId: Long?) {
        // Moved locally at once; moveChatsToFolder then sends the moves one after another in chatIds
        // order and reloads the list if any of them failed.
        _state.value = _state.value.copy(
            chats = _state.value.chats.map { if (it.chatId in chatIds) it.copy(folderId = folderId) else it },
        )
        // The suspend helper runs inside one coroutine, so the per-chat requests run in sequence
        // rather than in parallel.
        viewModelScope.launch { moveChatsToFolder(chatIds, folderId) }
    }

    /**
     * Changes are shown locally at once and undone if the server rejects the rename.
     */
    fun renameFolder(folderId: Long, name: String) {
        // The old name is read from folders and groupFolders. Locally the untrimmed name is shown, while the
        // server receives the trimmed one.
        val old = (_state.value.folders + _state.value.groupFolders).find { it.id == folderId }?.name.orEmpty()
        // If the folder is in neither list, old is the empty string, and both mapFolder calls
        // change nothing.
        mapFolder(folderId) { it.copy(name = name) }
        viewModelScope.launch {
            if (repo.updateFolder(folderId, name = name.trim()) is ApiResult.Err) {
                mapFolder(folderId) { it.copy(name = old) }
                _state.value = _state.value.copy(snack = str(R.string.err_rename))
            }
        }
    }

    /**
     * The lists change only after the server confirms the deletion, so nothing needs to be rolled
     * back on failure.
     */
    fun deleteFolder(folderId: Long, withChats: Boolean) {
        // busyId marks the folder as busy while the request runs. It is cleared on both
        // outcomes.
        _state.value = _state.value.copy(busyId = folderId)
        viewModelScope.launch {
            when (repo.deleteFolder(folderId, withChats)) {
                is ApiResult.Ok -> {
                    // Локально: withChats — удалить чаты/группы вместе с папкой,
                    // иначе — вернуть их в основной список.
                    _state.value = _state.value.copy(
                        chats = if (withChats) _state.value.chats.filter { it.folderId != folderId }
                        else _state.value.chats.map { if (it.folderId == folderId) it.copy(folderId = null) else it },
                        groups = if (withChats) _state.value.groups.filter { it.folderId != folderId }
                        else _state.value.groups.map { if (it.folderId == folderId) it.copy(folderId = null) else it },
                        folders = _state.value.folders.filter { it.id != folderId },
                        groupFolders = _state.value.groupFolders.filter { it.id != folderId },
                        busyId = null,
                    )
                }
                is ApiResult.Err -> _state.value = _state.value.copy(busyId = null, snack = str(R.string.err_folder_delete))
            }
        }
    }

    /**
     * On failure the pinned flag is set to the inverse of the requested value, as in pinChat.
     */
    fun setFolderPinned(folderId: Long, pinned: Boolean) {
        mapFolder(folderId) { it.copy(pinned = pinned) }
        viewModelScope.launch {
            if (repo.updateFolder(folderId, pinned = pinned) is ApiResult.Err) {
                mapFolder(folderId) { it.copy(pinned = !pinned) }
                _state.value = _state.value.copy(snack = str(R.string.err_change))
            }
        }
    }

    /**
     * The result of updateFolder is not checked, so the local collapsed flag stays as set whatever
     * the server answers.
     */
    fun setFolderCollapsed(folderId: Long, collapsed: Boolean) {
        mapFolder(folderId) { it.copy(collapsed = collapsed) }
        viewModelScope.launch { repo.updateFolder(folderId, collapsed = collapsed) }
    }

    fun reorderFolders(orderedIds: List<Long>) {
        // Each id is mapped to its index in the new order. For example, [7, 3] gives 7→0 and 3→1.
        val pos = orderedIds.withIndex().associate { (i, id) -> id to i }
        val cur = _state.value
        // Folders missing from orderedIds keep their old position. Both lists are then re-sorted
        // by position, so the new order is visible at once.
        _state.value = cur.copy(
            folders = cur.folders.map { it.copy(position = pos[it.id] ?: it.position) }.sortedBy { it.position },
            groupFolders = cur.groupFolders.map { it.copy(position = pos[it.id] ?: it.position) }.sortedBy { it.position },
        )
        viewModelScope.launch {
            if (repo.reorderFolders(orderedIds) is ApiResult.Err) {
                // On failure the whole list is reloaded from the server instead of restoring the
                // old positions by hand.
                reload()
                _state.value = _state.value.copy(snack = str(R.string.err_save_order))
            }
        }
    }

    fun reorderChats(folderId: Long?, orderedChatIds: List<Long>) {
        // Only sortPos is set here and the chats list itself is not re-sorted. For example, [42,
        // 17] gives chat 42 sortPos 0 and chat 17 sortPos 1, while chats not in the list keep
        // their sortPos.
        val pos = orderedChatIds.withIndex().associate { (i, id) -> id to i }
        _state.value = _state.value.copy(
            chats = _state.value.chats.map { c -> pos[c.chatId]?.let { c.copy(sortPos = it) } ?: c },
        )
        viewModelScope.launch {
            // folderId tells the server which list is being reordered, with null meaning the main
            // list.
            if (repo.reorderChats(folderId, orderedChatIds) is ApiResult.Err) {
                reload()
                _state.value = _state.value.copy(snack = str(R.string.err_save_order))
            }
        }
    }

    /** Создать папку чатов (scope "direct") или папку групп (scope "group"). */
    fun createFolder(name: String, scope: String = "direct", onDone: (FolderDto?) -> Unit = {}) {
        // Nothing changes locally until the server returns the created folder, because its id and
        // fields come from the reply.
        viewModelScope.launch {
            when (val r = repo.createFolder(name.trim(), scope)) {
                is ApiResult.Ok -> {
                    // Добавляем локально — без полной перезагрузки.
                    _state.value = if (scope == "group") {
                        _state.value.copy(groupFolders = _state.value.groupFolders + r.data)
                    } else {
                        _state.value.copy(folders = _state.value.folders + r.data)
                    }
                    // onDone runs after the state holds the new folder, so the caller can use the
                    // folder right away. On Err it receives null.
                    onDone(r.data)
                }
                is ApiResult.Err -> {
                    _state.value = _state.value.copy(snack = str(R.string.err_folder_create))
                    onDone(null)
                }
            }
        }
    }

    /**
     * Mirrors reorderChats for groups and uses the same repository call, so only the local update
     * touches a different list.
     */
    fun reorderGroups(folderId: Long?, orderedChatIds: List<Long>) {
        val pos = orderedChatIds.withIndex().associate { (i, id) -> id to i }
        _state.value = _state.value.copy(
            groups = _state.value.groups.map { g -> pos[g.chatId]?.let { g.copy(sortPos = it) } ?: g },
        )
        viewModelScope.launch {
            if (repo.reorderChats(folderId, orderedChatIds) is ApiResult.Err) {
                reload()
                _state.value = _state.value.copy(snack = str(R.string.err_save_order))
            }
        }
    }

    /** Заглушить / включить уведомления диалога ("off" — включить). Оптимистично; ответ сервера уточняет состояние. */
    fun muteChat(chatId: Long, duration: String) {
        // Every duration except "off" mutes. The exact mutedUntil comes only from the server
        // reply. On Err the previous muted flag is restored and a snack is shown.
        val muteField = duration != "off"
        // If the chat isn't in the list, the old value defaults to the inverse of the new one.
        // mapChat then finds no row, so neither update has any effect.
        val oldMuted = _state.value.chats.find { it.chatId == chatId }?.muted ?: !muteField
        mapChat(chatId) { it.copy(muted = muteField) }
        viewModelScope.launch {
            // On success only mutedUntil is copied from the reply, and the muted flag set
            // optimistically stays as it is.
            when (val r = repo.muteChat(chatId, duration)) {
                is ApiResult.Ok -> mapChat(chatId) { it.copy(mutedUntil = r.data.mutedUntil) }
                is ApiResult.Err -> {
                    mapChat(chatId) { it.copy(muted = oldMuted) }
                    _state.value = _state.value.copy(snack = str(R.string.notice_failed))
                }
            }
        }
    }

    /** То же для группы (тот же эндпоинт). */
    fun muteGroup(chatId: Long, duration: String) {
        // Same rules as muteChat, applied to the groups list.
        val muteField = duration != "off"
        val oldMuted = _state.value.groups.find { it.chatId == chatId }?.muted ?: !muteField
        mapGroup(chatId) { it.copy(muted = muteField) }
        viewModelScope.launch {
            when (val r = repo.muteChat(chatId, duration)) {
                is ApiResult.Ok -> mapGroup(chatId) { it.copy(mutedUntil = r.data.mutedUntil) }
                is ApiResult.Err -> {
                    mapGroup(chatId) { it.copy(muted = oldMuted) }
                    _state.value = _state.value.copy(snack = str(R.string.notice_failed))
                }
            }
        }
    }

    /**
     * The chat is removed only after the server confirms. On Err the list is left untouched and no
     * snack is set.
     */
    fun deleteChat(chatId: Long) {
        viewModelScope.launch {
            if (repo.deleteChat(chatId) is ApiResult.Ok)
                _state.value = _state.value.copy(chats = _state.value.chats.filterNot { it.chatId == chatId })
        }
    }

    /**
     * Counter shared by catalog searches. Each call takes the next value, and a reply is applied
     * only if no newer search has started since.
     */
    private var catalogSeq = 0

    /** Поиск по каталогу групп (страна/город — необязательные фильтры). */
    fun searchCatalog(q: String, country: String?, city: String?) {
        // For example, search A takes seq 1 and search B takes seq 2. If A answers after B, then 1
        // ≠ 2 and A's results are dropped.
        val seq = ++catalogSeq
        viewModelScope.launch {
            when (val r = repo.searchCatalog(q, country, city)) {
                is ApiResult.Ok -> if (seq == catalogSeq) _state.value = _state.value.copy(catalogGroups = r.data)
                is ApiResult.Err -> _state.value = _state.value.copy(snack = r.message)
            }
        }
    }

    /** Вступить в группу каталога (алиас "group_<chat_id>").
     *  На успех перезагружает список диалогов и отдаёт (id, название) группы. */
    fun joinCatalogGroup(chatId: Long, onJoined: (chatId: Long, title: String) -> Unit) {
        viewModelScope.launch {
            // The catalog alias is built from the chat id. For example, chat 15 becomes
            // "group_15".
            when (val r = repo.joinGroup("group_$chatId")) {
                is ApiResult.Ok -> { load(); onJoined(r.data.chatId, r.data.title) }
                is ApiResult.Err -> _state.value = _state.value.copy(snack = r.message)
            }
        }
    }

    /** Вступить в найденную группу по алиасу. На успех — перезагрузить список и отдать
     *  (id, название) группы. */
    fun joinFoundGroup(alias: String, onJoined: (chatId: Long, title: String) -> Unit) {
        // A blank alias returns without a request, and onJoined is never called.
        if (alias.isBlank()) return
        viewModelScope.launch {
            when (val r = repo.joinGroup(alias)) {
                is ApiResult.Ok -> { load(); onJoined(r.data.chatId, r.data.title) }
                is ApiResult.Err -> _state.value = _state.value.copy(snack = r.message)
            }
        }
    }

    /** Переносит диалоги по одному; при любой ошибке перечитывает список
     *  и показывает сообщение о частичном переносе. */
    private suspend fun moveChatsToFolder(chatIds: List<Long>, folderId: Long?) {
        var hadError = false
        // Every id is tried even after a failure. For example, with ids [1, 2, 3] where 2 fails,
        // moves 1 and 3 are still sent, and the reload then brings back the server's real state.
        for (id in chatIds) {
            if (repo.moveChatToFolder(id, folderId) is ApiResult.Err) hadError = true
        }
        if (hadError) {
            reload()
            _state.value = _state.value.copy(snack = str(R.string.err_move_partial))
        }
    }

    /**
     * Function object that copies a chat row with folderId replaced. MoveChatRollback below does
     * the same with the earlier folder id.
     */
    private class MoveChatUpdate(private val folderId: Long?) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(folderId = folderId)
    }

    private class MoveChatRollback(private val old: Long?) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(folderId = old)
    }

    private class RenameFolderUpdate(private val name: String) : (FolderDto) -> FolderDto {
        /**
         * The name is trimmed when applied here.
         */
        override fun invoke(it: FolderDto) = it.copy(name = name.trim())
    }

    private class RenameFolderRollback(private val old: String) : (FolderDto) -> FolderDto {
        override fun invoke(it: FolderDto) = it.copy(name = old)
    }

    private class SetFolderCollapsedUpdate(private val collapsed: Boolean) : (FolderDto) -> FolderDto {
        override fun invoke(it: FolderDto) = it.copy(collapsed = collapsed)
    }

    /**
     * Callback that receives the created folder and does nothing with it.
     */
    private object CreateFolderCallback : (FolderDto) -> Unit {
        override fun invoke(dto: FolderDto) {}
    }

    private class PinChatUpdate(private val pinned: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(pinned = pinned)
    }

    /**
     * Writes the inverse of the stored flag, like the rollback step in pinChat.
     */
    private class PinChatInvertedUpdate(private val pinned: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(pinned = !pinned)
    }

    /**
     * Sets only the muted flag. mutedUntil is left as it was.
     */
    private class MuteChatUpdate(private val optimistic: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(muted = optimistic)
    }

    /** Применяет к строке состояние заглушения, подтверждённое сервером. */
    private class MuteChatResult(private val r: ApiResult<MuteResult>) : (ChatSummaryDto) -> ChatSummaryDto {
        /**
         * Both muted and mutedUntil are read from the MuteResult data held in r, so the row takes
         * the server's values instead of the optimistic ones.
         */
        override fun invoke(it: ChatSummaryDto) = it.copy(muted = (r as ApiResult.Ok).data.muted, mutedUntil = r.data.mutedUntil)
    }

    /**
     * The group versions below match the chat ones above, but work on GroupSummaryDto rows.
     */
    private class PinGroupUpdate(private val pinned: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(pinned = pinned)
    }

    private class PinGroupInvertedUpdate(private val pinned: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(pinned = !pinned)
    }

    private class MuteGroupUpdate(private val optimistic: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(muted = optimistic)
    }

    private class MuteGroupResult(private val r: ApiResult<MuteResult>) : (GroupSummaryDto) -> GroupSummaryDto {
        /**
         * Reads the same MuteResult fields as MuteChatResult and copies them onto a group row.
         */
        override fun invoke(it: GroupSummaryDto) = it.copy(muted = (r as ApiResult.Ok).data.muted, mutedUntil = r.data.mutedUntil)
    }

    /**
     * Copies a group row with folderId replaced. MoveGroupRollback below restores an earlier id
     * the same way.
     */
    private class MoveGroupUpdate(private val folderId: Long?) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(folderId = folderId)
    }

    private class MoveGroupRollback(private val old: Long?) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(folderId = old)
    }

    /** Слишком короткий запрос без страны и города очищает результаты каталога. */
    private suspend fun runCatalogSearch(q: String, country: String?, city: String?) {
        // For example, q = "a" with no country or city clears the results, while q = "ab", or any
        // non-blank country or city, goes on to search.
        if (q.length < 2 && country.isNullOrBlank() && city.isNullOrBlank()) {
            // The list is copied only when it holds something, so an already empty result leaves
            // the state as it is.
            if (_state.value.catalogGroups.isNotEmpty()) {
                _state.value = _state.value.copy(catalogGroups = emptyList())
            }
            return
        }
        // This path has no sequence check. Any Ok result is applied, and an Err keeps the previous
        // catalog results.
        when (val res = repo.searchCatalog(q, country, city)) {
            is ApiResult.Ok -> _state.value = _state.value.copy(catalogGroups = res.data)
            else -> {}
        }
    }

    /**
     * Orders folders by position, ascending, using compareValues. FolderPositionComparatorB below
     * compares the same way.
     */
    internal object FolderPositionComparatorA : Comparator<FolderDto> {
        override fun compare(a: FolderDto, b: FolderDto) = compareValues(a.position, b.position)
    }

    internal object FolderPositionComparatorB : Comparator<FolderDto> {
        override fun compare(a: FolderDto, b: FolderDto) = compareValues(a.position, b.position)
    }
}
