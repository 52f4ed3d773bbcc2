/*
 * Carries only the password that an account deletion request needs.
 */
package ru.pelvevex.app.data.auth

data class DeleteAccountRequest(val password: String)
