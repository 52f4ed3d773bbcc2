package ru.pelvevex.app.ui.screens

/** Инлайн-спан: диапазон + стиль. */
data class RichSpan(val start: Int, val end: Int, val style: RichStyle)
