/*
 * Lists six inline styles, and RichSpan pairs one with a range. Renaming a constant changes the
 * text RichMarkupSigStyleName produces.
 */
package ru.pelvevex.app.ui.screens

enum class RichStyle { BOLD, ITALIC, UNDERLINE, STRIKE, MONO, SPOILER }
