/*
 * Holds folder ids in a single list; their sequence is the only content.
 */
package ru.pelvevex.app.data.auth

data class ReorderFoldersRequest(val orderedIds: List<Long>)
