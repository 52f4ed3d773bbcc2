/*
 * Holds a kind and value for a start-to-end range; equality and hashing use all four fields.
 */
package ru.pelvevex.app.ui.screens

data class AttrSpan(val start: Int, val end: Int, val kind: String, val value: String)
