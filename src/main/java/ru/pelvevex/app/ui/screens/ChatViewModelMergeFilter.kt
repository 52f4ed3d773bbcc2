/*
 * Predicate accepting messages with id at least minServerId and absent from serverIds.
 */
package ru.pelvevex.app.ui.screens

internal class ChatViewModelMergeFilter(private val minServerId: Int, private val serverIds: HashSet<Int>) : (Msg) -> Boolean {
    override fun invoke(msg: Msg): Boolean = msg.id >= minServerId && !serverIds.contains(msg.id)
}
