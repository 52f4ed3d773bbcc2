/*
 * Pairs a URL with a start and end position, both plain integers, within some text.
 */
package ru.pelvevex.app.ui.screens

internal data class LinkSpan(
    val start: Int,
    val end: Int,
    val url: String
)
