/*
 * Predicate that matches only the message whose id equals the given temporary id.
 */
package ru.pelvevex.app.ui.screens

internal class ChatViewModelCancelUploadFilter(private val tempId: Int) : (Msg) -> Boolean {
    override fun invoke(msg: Msg): Boolean = msg.id == tempId
}
