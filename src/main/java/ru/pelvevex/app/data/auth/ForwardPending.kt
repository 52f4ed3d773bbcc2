/*
 * Message ids chosen for forwarding plus their preview text; ForwardBus.set publishes one and
 * clear resets it to null.
 */
package ru.pelvevex.app.data.auth

data class ForwardPending(val messageIds: List<Long>, val preview: String)
