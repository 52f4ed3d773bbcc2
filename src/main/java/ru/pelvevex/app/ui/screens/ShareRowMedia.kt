/*
 * Shares a row's media: closes the menu at once, then in a coroutine hands all media URLs and a
 * caption to shareMedia, setting a failure toast when it returns false.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.pelvevex.app.R

private class ShareRowMedia(
    private val scope: CoroutineScope,
    private val menuId: MutableState<Int?>,
    private val context: Context,
    private val row: ChatRow,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        scope.launch {
            val ok = shareMedia(
                context,
                row.msgs.map { it.mediaUrl },
                row.msgs.firstOrNull()?.caption.orEmpty(),
            )
            if (!ok) toast.value = context.getString(R.string.notice_failed)
        }
    }
}
