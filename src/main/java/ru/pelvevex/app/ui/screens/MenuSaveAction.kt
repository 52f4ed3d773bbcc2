/*
 * Closes the message menu and passes this message to saveMedia together with the context, the
 * storage-permission launcher, the coroutine scope and the pending-save state.
 */
package ru.pelvevex.app.ui.screens

internal class MenuSaveAction(
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val context: android.content.Context,
    private val storagePerm: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pendingSaveMsg: androidx.compose.runtime.MutableState<Msg?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null; saveMedia(context, storagePerm, scope, pendingSaveMsg, msg)
    }
}
