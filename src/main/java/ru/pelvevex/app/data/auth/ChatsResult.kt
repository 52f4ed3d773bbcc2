/*
 * Carries chats, groups and both folder lists without ok or error; foundGroups defaults to an
 * empty list and is never null.
 */
package ru.pelvevex.app.data.auth

data class ChatsResult(
  val chats: List<ChatSummaryDto>,
  val groups: List<GroupSummaryDto>,
  val folders: List<FolderDto>,
  val groupFolders: List<FolderDto>,
  val foundGroups: List<FoundGroupDto> = emptyList()
)
