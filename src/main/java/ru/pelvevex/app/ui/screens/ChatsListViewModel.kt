package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.data.auth.MuteResult

class ChatsListViewModel {
    /** Переносит диалоги по одному; при любой ошибке перечитывает список
     *  и показывает сообщение о частичном переносе. */
    private suspend fun moveChatsToFolder(chatIds: List<Long>, folderId: Long?) {
        var hadError = false
        // Failures do not stop the loop: every chat is tried, and chats already moved stay moved.
        // An empty list does nothing.
        for (id in chatIds) {
            if (repo.moveChatToFolder(id, folderId) is ApiResult.Err) hadError = true
        }
        if (hadError) {
            // A single reload after the loop brings the local list back in line with the server.
            reload()
            _s.value = _s.value.copy(flash = str(R.string.err_move_partial))
        }
    }

    private class MoveChatUpdate(private val folderId: Long?) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(folderId = folderId)
    }

    private class MoveChatRollback(private val old: Long?) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(folderId = old)
    }

    private class RenameFolderUpdate(private val name: String) : (FolderDto) -> FolderDto {
        /**
         * The name is trimmed here, while the rollback restores the old name exactly as passed.
         */
        override fun invoke(it: FolderDto) = it.copy(name = name.trim())
    }

    private class RenameFolderRollback(private val old: String) : (FolderDto) -> FolderDto {
        override fun invoke(it: FolderDto) = it.copy(name = old)
    }

    private class SetFolderCollapsedUpdate(private val collapsed: Boolean) : (FolderDto) -> FolderDto {
        override fun invoke(it: FolderDto) = it.copy(collapsed = collapsed)
    }

    private object CreateFolderCallback : (FolderDto) -> Unit {
        override fun invoke(dto: FolderDto) {}
    }

    private class PinChatUpdate(private val pinned: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(pinned = pinned)
    }

    private class PinChatInvertedUpdate(private val pinned: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        /**
         * Writes the opposite of the given flag, so passing the value just applied puts the row
         * back to its earlier pin state.
         */
        override fun invoke(it: ChatSummaryDto) = it.copy(pinned = !pinned)
    }

    private class MuteChatUpdate(private val optimistic: Boolean) : (ChatSummaryDto) -> ChatSummaryDto {
        override fun invoke(it: ChatSummaryDto) = it.copy(mutedUp = optimistic)
    }

    /** Применяет к строке состояние заглушения, подтверждённое сервером. */
    private class MuteChatResult(private val r: ApiResult<MuteResult>) : (ChatSummaryDto) -> ChatSummaryDto {
        /**
         * Valid only for an Ok result: any other ApiResult makes the cast throw. Both muted and
         * mutedUntil are taken from the server reply.
         */
        override fun invoke(it: ChatSummaryDto) = it.copy(mutedUp = (r as ApiResult.Ok).data.muted, mutedUntil = r.data.mutedUntil)
    }

    private class PinGroupUpdate(private val pinned: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(pinned = pinned)
    }

    private class PinGroupInvertedUpdate(private val pinned: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(pinned = !pinned)
    }

    private class MuteGroupUpdate(private val optimistic: Boolean) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(mutedUp = optimistic)
    }

    private class MuteGroupResult(private val r: ApiResult<MuteResult>) : (GroupSummaryDto) -> GroupSummaryDto {
        /**
         * Valid only for an Ok result: any other ApiResult makes the cast throw.
         */
        override fun invoke(it: GroupSummaryDto) = it.copy(mutedUp = (r as ApiResult.Ok).data.muted, mutedUntil = r.data.mutedUntil)
    }

    private class MoveGroupUpdate(private val folderId: Long?) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(folderId = folderId)
    }

    private class MoveGroupRollback(private val old: Long?) : (GroupSummaryDto) -> GroupSummaryDto {
        override fun invoke(it: GroupSummaryDto) = it.copy(folderId = old)
    }

    /** Слишком короткий запрос без страны и города очищает результаты каталога. */
    private suspend fun runCatalogSearch(q: String, country: String?, city: String?) {
        // The length check runs on the raw query, so spaces count. A blank country or city counts
        // as absent.
        if (q.length < 2 && country.isNullOrBlank() && city.isNullOrBlank()) {
            // Writing only when the list is non-empty avoids emitting an identical state.
            if (_s.value.catalogGroups.isNotEmpty()) {
                _s.value = _s.value.copy(catalogGroups = emptyList())
            }
            return
        }
        // A failed search leaves the previous catalog results in place.
        when (val res = repo.searchGroupCatalog(q, country, city)) {
            is ApiResult.Ok -> _s.value = _s.value.copy(catalogGroups = res.data)
            else -> {}
        }
    }

    internal object FolderPositionComparatorA : Comparator<FolderDto> {
        override fun compare(a: FolderDto, b: FolderDto) = compareValues(a.position, b.position)
    }

    internal object FolderPositionComparatorB : Comparator<FolderDto> {
        override fun compare(a: FolderDto, b: FolderDto) = compareValues(a.position, b.position)
    }
}
