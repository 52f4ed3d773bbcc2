/*
 * Emoji callback that closes the message menu and sends the chosen emoji as a reaction to this
 * message.
 */
package ru.pelvevex.app.ui.screens

internal class MenuReactAction(
    private val vm: ChatViewModel,
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        menuId.value = null; vm.react(msg.id, emoji)
    }
}
