/*
 * Cancels this message's upload through the view model, using the message id.
 */
package ru.pelvevex.app.ui.screens

internal class MenuCancelUploadAction(
    private val vm: ChatViewModel,
    private val msg: Msg
) : () -> Unit {
    override fun invoke() {
        vm.cancelUpload(msg.id)
    }
}
