/*
 * Same forwarding as the photo callback: every float reported goes to updateProgress under tempId.
 */
package ru.pelvevex.app.ui.screens

internal class SendVoiceProgress(
    private val model: ChatViewModel,
    private val tempId: Int,
) : (Float) -> Unit {
    override fun invoke(p: Float) {
        model.updateProgress(tempId, p)
    }
}
