/*
 * Intents that hand an exported file to other apps. openExportResult and shareExportResult both
 * close the result dialog first, then start a chooser with an Intent built by exportIntent.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

/**
 * Sets the export menu's open flag.
 */
internal fun setMenuOpen(menu: MutableState<Boolean>, open: Boolean) { menu.value = open }

/**
 * ACTION_VIEW carries the uri as data with its MIME type; any other action carries the type and
 * sends the uri in EXTRA_STREAM. Both get a read grant so the receiving app can open the file.
 */
private fun exportIntent(res: ExportResult, action: String): Intent =
    (if (action == Intent.ACTION_VIEW) Intent(action).setDataAndType(res.uri, res.mime)
    else Intent(action).setType(res.mime).putExtra(Intent.EXTRA_STREAM, res.uri))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

/** Opens the exported file in a viewer app, then closes the result dialog. */
internal fun openExportResult(res: ExportResult, onDismiss: () -> Unit, ctx: Context) {
    // The dialog closes first, even when there is no file to open.
    onDismiss()
    // A missing uri skips the chooser. runCatching drops a failed start, so it does not crash.
    if (res.uri != null) runCatching {
        // NEW_TASK lets the chooser start from a context that is not an activity.
        ctx.startActivity(Intent.createChooser(exportIntent(res, Intent.ACTION_VIEW), res.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Shares the exported file, then closes the result dialog. */
internal fun shareExportResult(res: ExportResult, onDismiss: () -> Unit, ctx: Context) {
    // Closes the dialog first, as in openExportResult.
    onDismiss()
    // Without a uri nothing is shared, and a failed start is ignored.
    if (res.uri != null) runCatching {
        // Same chooser path as opening, but with ACTION_SEND.
        ctx.startActivity(Intent.createChooser(exportIntent(res, Intent.ACTION_SEND), res.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
