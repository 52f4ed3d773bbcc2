package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.pelvevex.app.R

/**
 * Run the chat export and report back to the UI: flags [exporting] and shows a
 * "preparing" toast while it runs, then either shows the "saved" toast and
 * publishes the result in [exportDone], or shows a localized failure message
 * carrying the error's text (or a generic "unknown error").
 */
internal suspend fun runChatExport(
    context: Context,
    isGroup: Boolean, name: String,
    vm: ChatViewModel, fmt: ExportFormat,
    exporting: MutableState<Boolean>, toast: MutableState<String?>,
    ui: State<ChatUi>,
    exportDone: MutableState<ExportResult?>,
) {
    // Set before the first suspending call, so the flag is already up while the export runs.
    exporting.value = true
    toast.value = context.getString(R.string.export_preparing)
    // For a group, prefer the peer name from the UI state; fall back to the given name when blank.
    val peer = if (isGroup) ui.value.peerName.ifBlank { name } else name
    // The export returns a Result, so failures arrive as a value here rather than as a thrown
    // exception.
    val result = vm.exportChat(peer, isGroup, fmt, ExportCountToast(context, toast))
    result.fold(
        onSuccess = { r ->
            toast.value = context.getString(R.string.export_saved_downloads)
            exportDone.value = r
        },
        onFailure = { e ->
            toast.value = context.getString(
                R.string.export_failed_reason, e.message ?: context.getString(R.string.err_unknown),
            )
        },
    )
    // Cleared once either branch of the fold has run.
    exporting.value = false
}
