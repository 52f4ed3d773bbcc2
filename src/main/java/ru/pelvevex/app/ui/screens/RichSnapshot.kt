package ru.pelvevex.app.ui.screens

import androidx.compose.ui.text.input.TextFieldValue

/** Снимок состояния редактора: текст, разметка и активные стили. */
internal class RichSnapshot(
    val value: TextFieldValue,
    val spans: List<RichSpan>,
    val links: List<LinkSpan>,
    val quotes: List<QuoteBlock>,
    val attrs: List<AttrSpan>,
    val aligns: List<AlignBlock>,
    val lineAttrs: List<AttrSpan>,
    val active: Set<RichStyle>,
    val activeAttrs: Map<String, String>,
)
