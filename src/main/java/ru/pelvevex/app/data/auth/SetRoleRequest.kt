/*
 * Wraps a single role string; nothing here checks its value.
 */
package ru.pelvevex.app.data.auth

data class SetRoleRequest(val role: String)
