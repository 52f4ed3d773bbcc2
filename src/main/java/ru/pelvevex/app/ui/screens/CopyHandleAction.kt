/*
 * Click handler that copies the user's handle to the Compose clipboard and reports success by
 * putting a localized notice into the shared toast state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import ru.pelvevex.app.R

private class CopyHandleAction(
    private val clip: ClipboardManager,
    private val handle: String,
    private val ctx: Context,
    private val toastState: MutableState<String?>,
) : Function0<Unit> {
  override operator fun invoke() {
                        // The handle gets an @ prefix, so handle alice is copied as @alice.
                        clip.setText(androidx.compose.ui.text.AnnotatedString("@$handle"))
                        toastState.value = ctx.getString(R.string.notice_id_copied)
                    }
}
