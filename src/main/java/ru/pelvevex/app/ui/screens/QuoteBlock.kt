package ru.pelvevex.app.ui.screens

/** Границы блока цитаты: start и end. */
data class QuoteBlock(val start: Int, val end: Int)
