/*
 * Progress callback passing each fraction to the view model's updateProgress for one temporary
 * message id.
 */
package ru.pelvevex.app.ui.screens

internal class ChatViewModelSendFileProgress(private val viewModel: ChatViewModel, private val tempId: Int) : (Float) -> Unit {
    override fun invoke(f: Float) = viewModel.updateProgress(tempId, f)
}
