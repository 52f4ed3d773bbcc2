/*
 * Identifies one played message by its chat id and message id.
 */
package ru.pelvevex.app.data.auth

data class RealtimePlayed(val chatId: Long, val messageId: Long)
