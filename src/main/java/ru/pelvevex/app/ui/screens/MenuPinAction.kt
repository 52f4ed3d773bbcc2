/*
 * Closes the message menu, then toggles pinning: a message whose id is in the current pinned list
 * is unpinned, and any other is pinned.
 */
package ru.pelvevex.app.ui.screens

internal class MenuPinAction(
    private val msg: Msg,
    private val vm: ChatViewModel,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val ui: androidx.compose.runtime.State<ChatUi>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        if (ui.value.pinnedMessageIds.contains(msg.id)) vm.unpin(msg.id) else vm.pin(msg.id)
    }
}
