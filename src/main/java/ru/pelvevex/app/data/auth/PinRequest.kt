/*
 * Carries the required Long id of one message, nothing else.
 */
package ru.pelvevex.app.data.auth

data class PinRequest(val messageId: Long)
