package ru.pelvevex.app.ui.screens

/** Карточки швидких-пресетів стилю. */
internal class QPreset(
    val nameRes: Int,
    val styles: Set<RichStyle>,
    val color: String? = null,
    val size: String? = null,
    val align: String? = null,
    val quote: Boolean = false,
    val blink: String? = null,
)
