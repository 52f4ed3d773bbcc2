package ru.pelvevex.app.ui.screens

/**
 * Разобранный текст: [text] плюс инлайн-форматы ([spans], [links], [attrs]), цитаты [quotes],
 * выравнивание [aligns] и форматирование целых строк [lineAttrs].
 */
internal data class ParsedModel(
    val text: String, val spans: List<RichSpan>, val links: List<LinkSpan>, val quotes: List<QuoteBlock>,
    val attrs: List<AttrSpan> = emptyList(), val aligns: List<AlignBlock> = emptyList(),
    val lineAttrs: List<AttrSpan> = emptyList(),
)
