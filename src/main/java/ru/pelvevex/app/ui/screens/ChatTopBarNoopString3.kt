/*
 * Provides a singleton callback that accepts a String, ignores it and does nothing.
 */
package ru.pelvevex.app.ui.screens

private object ChatTopBarNoopString3 : (String) -> Unit { override fun invoke(it: String) {} }
