package ru.pelvevex.app.ui.screens

import androidx.compose.ui.text.AnnotatedString

/** Одна «плашка» внутри сообщения (видимый текст). */
data class RichBlock(
    val quote: Boolean,
    val listMarker: String?,
    val text: AnnotatedString,
)
