/*
 * Builds a click handler that closes the menu, leaves the viewer, then opens highlight editing.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun editHighlightAction(highlightId: Long, onBack: () -> Unit, highlightMenu: MutableState<Boolean>): () -> Unit = {
        highlightMenu.value = false
        onBack()
        StoryOverlay.editHighlight(highlightId)
    }
