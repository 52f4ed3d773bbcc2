/*
 * Holds one chat-list reply; any omitted field falls back to false, an empty list or null, and
 * foundGroups alone stays nullable.
 */
package ru.pelvevex.app.data.auth

data class ChatsResponse(
  val ok: Boolean = false,
  val chats: List<ChatSummaryDto> = emptyList(),
  val groups: List<GroupSummaryDto> = emptyList(),
  val folders: List<FolderDto> = emptyList(),
  val groupFolders: List<FolderDto> = emptyList(),
  val foundGroups: List<FoundGroupDto>? = null,
  val error: String? = null
)
