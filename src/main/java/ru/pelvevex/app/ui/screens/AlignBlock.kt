/*
 * Pairs an alignment string with start and end positions; equality covers all three fields.
 */
package ru.pelvevex.app.ui.screens

data class AlignBlock(val start: Int, val end: Int, val align: String)
