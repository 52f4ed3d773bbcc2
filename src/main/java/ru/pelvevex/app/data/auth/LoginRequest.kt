/*
 * Login credentials sent as a pair: the login name and password.
 */
package ru.pelvevex.app.data.auth

data class LoginRequest(val login: String, val password: String)
