/*
 * Online flag for one pelvevexId, with lastSeenIso allowed to be null.
 */
package ru.pelvevex.app.data.auth

data class RealtimePresence(val pelvevexId: String, val online: Boolean, val lastSeenIso: String?)
