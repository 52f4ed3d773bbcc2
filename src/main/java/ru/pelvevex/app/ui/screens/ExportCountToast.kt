/*
 * Turns a collected-message count into toast text by formatting the export_collected string
 * resource with that number.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

/** Тост с числом собранных сообщений. */
internal class ExportCountToast(
    private val context: Context,
    private val toast: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        // Assigned directly, replacing any previous toast text.
        toast.value = context.getString(R.string.export_collected, count)
    }
}
