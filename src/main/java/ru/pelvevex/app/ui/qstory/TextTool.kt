/*
 * Lists five text tools, FONT through STROKE, with no behavior attached.
 */
package ru.pelvevex.app.ui.qstory

internal enum class TextTool { FONT, COLOR, ALIGN, BG, STROKE }
