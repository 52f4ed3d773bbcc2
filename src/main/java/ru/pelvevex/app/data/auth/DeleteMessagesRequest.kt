/*
 * Lists the message ids to delete, along with a scope string for the deletion.
 */
package ru.pelvevex.app.data.auth

data class DeleteMessagesRequest(val ids: List<Long>, val scope: String)
