/*
 * Event payload listing message ids removed from one chat.
 */
package ru.pelvevex.app.data.auth

data class RealtimeDeleted(val chatId: Long, val ids: List<Long>)
