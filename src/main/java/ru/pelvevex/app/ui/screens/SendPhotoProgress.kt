/*
 * Function object that passes each progress value, with its fixed tempId, to model.updateProgress.
 */
package ru.pelvevex.app.ui.screens

internal class SendPhotoProgress(
    private val model: ChatViewModel,
    private val tempId: Int,
) : (Float) -> Unit {
    override fun invoke(p: Float) {
        model.updateProgress(tempId, p)
    }
}
