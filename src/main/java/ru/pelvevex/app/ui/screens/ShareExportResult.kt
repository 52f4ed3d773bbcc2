/*
 * Binds an export result, a dismiss callback and a context into a no-argument action that calls
 * shareExportResult with all three.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

internal class ShareExportResult(
    private val res: ExportResult,
    private val onDismiss: () -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override operator fun invoke() = shareExportResult(res, onDismiss, ctx)
}
