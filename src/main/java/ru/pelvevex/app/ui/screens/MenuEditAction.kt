/*
 * Closes the message menu and starts editing: photo and video messages go to album editing as a
 * one-item list, and every other kind is loaded into the input field.
 */
package ru.pelvevex.app.ui.screens

internal class MenuEditAction(
    private val msg: Msg,
    private val input: RichFieldState,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val editAlbum: androidx.compose.runtime.MutableState<List<Msg>?>,
    private val editingId: androidx.compose.runtime.MutableState<Int?>,
    private val replyTo: androidx.compose.runtime.MutableState<Msg?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        if (msg.kind == MsgKind.PHOTO || msg.kind == MsgKind.VIDEO) editAlbum.value = listOf(msg)
        else {
            editingId.value = msg.id; replyTo.value = null
            // Text messages supply their text and other kinds supply their caption, both read as
            // markup.
            input.setFromMarkup(if (msg.kind == MsgKind.TEXT) msg.text else msg.caption)
        }
    }
}
