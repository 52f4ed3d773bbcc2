/*
 * Binds an export result, a dismiss callback and a context into a no-argument action that calls
 * openExportResult with all three.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

internal class OpenExportResult(
    private val res: ExportResult,
    private val onDismiss: () -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override operator fun invoke() = openExportResult(res, onDismiss, ctx)
}
