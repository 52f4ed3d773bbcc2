/*
 * folderId defaults to null, so callers may pass just the ordered chat ids.
 */
package ru.pelvevex.app.data.auth

data class ReorderChatsRequest(val folderId: Long? = null, val orderedChatIds: List<Long>)
