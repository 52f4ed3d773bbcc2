/*
 * Enumerates the three formats an export can take: HTML, TXT and PDF.
 */
package ru.pelvevex.app.ui.screens

enum class ExportFormat { HTML, TXT, PDF }
