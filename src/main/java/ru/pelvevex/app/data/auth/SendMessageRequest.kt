/*
 * Carries a message to send; kind defaults to text and replyTo to null.
 */
package ru.pelvevex.app.data.auth

data class SendMessageRequest(
    val kind: String = "text",
    val body: String,
    val replyTo: Long? = null,
)
