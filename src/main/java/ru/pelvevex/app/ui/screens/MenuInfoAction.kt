/*
 * Closes the message menu and marks this message as the info target, changing state only.
 */
package ru.pelvevex.app.ui.screens

internal class MenuInfoAction(
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val infoTarget: androidx.compose.runtime.MutableState<Msg?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null; infoTarget.value = msg
    }
}
