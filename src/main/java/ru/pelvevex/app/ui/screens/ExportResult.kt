/*
 * Carries an export's name, its MIME type and a Uri that may be null.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri

data class ExportResult(val name: String, val uri: Uri?, val mime: String)
