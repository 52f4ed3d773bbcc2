/*
 * Asks for a group with the given title and list of member ids.
 */
package ru.pelvevex.app.data.auth

data class CreateGroupRequest(val title: String, val memberIds: List<Long>)
