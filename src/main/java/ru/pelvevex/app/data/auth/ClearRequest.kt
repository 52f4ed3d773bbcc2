/*
 * Request body holding only a scope string; its value is not checked here.
 */
package ru.pelvevex.app.data.auth

data class ClearRequest(val scope: String)
