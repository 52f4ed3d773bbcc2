/*
 * Closes the message menu and sets this message as the editor target; only state changes here.
 */
package ru.pelvevex.app.ui.screens

internal class MenuEditorAction(
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val editorTarget: androidx.compose.runtime.MutableState<Msg?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null; editorTarget.value = msg
    }
}
