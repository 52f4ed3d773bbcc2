package ru.pelvevex.app.ui.screens

/**
 * One emoji entry. [keys] holds its search terms; [tone] marks an emoji that
 * offers skin-tone variants.
 */
data class EmojiItem(val char: String, val keys: String, val tone: Boolean = false)
