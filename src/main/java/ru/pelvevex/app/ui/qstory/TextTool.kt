package ru.pelvevex.app.ui.qstory

/**
 * Private to this file. Entry order fixes the ordinal values.
 */
private enum class TextTool { FONT, COLOR, ALIGN, BG, STROKE }
