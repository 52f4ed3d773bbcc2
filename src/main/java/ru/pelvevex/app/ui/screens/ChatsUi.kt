/*
 * Immutable state for a chats screen, holding a loading flag, personal chats, groups, folders for
 * each, group search and catalog results, and optional error and snack texts.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.FoundGroupDto
import ru.pelvevex.app.data.auth.GroupCatalogDto
import ru.pelvevex.app.data.auth.GroupSummaryDto

/**
 * Every field has a default, so ChatsUi() is an empty state with no loading, and copy can change
 * only the fields an update needs.
 */
data class ChatsUi(
    val loading: Boolean = false,
    val chats: List<ChatSummaryDto> = emptyList(),
    val groups: List<GroupSummaryDto> = emptyList(),
    val folders: List<FolderDto> = emptyList(), // папки личных чатов
    val groupFolders: List<FolderDto> = emptyList(), // папки групп
    val foundGroups: List<FoundGroupDto> = emptyList(), // группы по поиску
    val catalogGroups: List<GroupCatalogDto> = emptyList(), // группы каталога
    val error: String? = null,
    val snack: String? = null,
    val busyId: Long? = null,
)
