/*
 * Holds a named style set together with its attributes, an optional alignment, a quote flag, and
 * customIndex, which defaults to -1.
 */
package ru.pelvevex.app.ui.screens

data class StyleRow(
    val name: String,
    val styles: Set<RichStyle>,
    val attrs: Map<String, String>,
    val align: String? = null,
    val quote: Boolean = false,
    val customIndex: Int = -1
)
