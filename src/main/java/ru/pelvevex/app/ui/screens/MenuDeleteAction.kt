/*
 * Closes the message menu and stores this message as the delete target; nothing is deleted here.
 */
package ru.pelvevex.app.ui.screens

internal class MenuDeleteAction(
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val deleteTarget: androidx.compose.runtime.MutableState<Msg?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null; deleteTarget.value = msg
    }
}
