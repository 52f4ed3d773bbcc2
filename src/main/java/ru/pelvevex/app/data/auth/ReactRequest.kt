/*
 * Carries one required emoji string, with no default value.
 */
package ru.pelvevex.app.data.auth

data class ReactRequest(val emoji: String)
