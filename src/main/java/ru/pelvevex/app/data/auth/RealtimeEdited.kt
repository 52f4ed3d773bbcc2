/*
 * Event payload carrying an edited message's new state in a chat.
 */
package ru.pelvevex.app.data.auth

data class RealtimeEdited(val chatId: Long, val message: MessageDto)
