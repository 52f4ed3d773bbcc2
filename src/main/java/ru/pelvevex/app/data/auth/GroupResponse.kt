/*
 * Wraps a group reply: an ok flag (default false), optional group and error.
 */
package ru.pelvevex.app.data.auth

data class GroupResponse(val ok: Boolean = false, val group: GroupDto? = null, val error: String? = null)
