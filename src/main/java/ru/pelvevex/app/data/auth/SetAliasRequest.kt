/*
 * Wraps a single alias string; nothing here checks its value.
 */
package ru.pelvevex.app.data.auth

data class SetAliasRequest(val alias: String)
