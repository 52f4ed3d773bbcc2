/*
 * Distinguishes creating a new highlight from editing an existing one, which Edit identifies by
 * its id.
 */
package ru.pelvevex.app.ui.screens

sealed class HighlightEditor {
    object Create : HighlightEditor()
    data class Edit(val id: Long) : HighlightEditor()
}
