/*
 * Request body carrying the user ids to add as members.
 */
package ru.pelvevex.app.data.auth

data class AddMembersRequest(val userIds: List<Long>)
