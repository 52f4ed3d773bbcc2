/*
 * Reloads the chat list on every realtime message without reading the message. It takes the
 * current query at emit time and sends a blank query, such as spaces only, as null.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

import ru.pelvevex.app.data.auth.RealtimeMessage

internal class ChatsScreenRealtimeCollector(
    private val vm: ChatsListViewModel,
    private val currentQ: State<String>,
) : FlowCollector<RealtimeMessage> {
    override suspend fun emit(msg: RealtimeMessage) {
        val q = currentQ.value
        vm.load(q = if (q.isBlank()) null else q)
    }
}
