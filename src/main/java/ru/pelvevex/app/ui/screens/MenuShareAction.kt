/*
 * Closes the message menu and shares the message in a coroutine: text is shared with its markup
 * stripped, and other kinds share their media URL and caption.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.launch
import ru.pelvevex.app.R

internal class MenuShareAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val msg: Msg,
    private val context: android.content.Context,
    private val toast: androidx.compose.runtime.MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // If either share call returns false, the localized failure notice is put into the toast
        // state.
        scope.launch { val ok = if (msg.kind == MsgKind.TEXT) shareText(context, stripMarkup(msg.text)) else shareMedia(context, listOf(msg.mediaUrl), msg.caption); if (!ok) toast.value = context.getString(R.string.notice_failed) }
    }
}
