/*
 * Callback taking a Long id and String text; it ignores both.
 */
package ru.pelvevex.app.ui.screens

internal object MessageRowIdTextLambda : (Long, String) -> Unit { override fun invoke(id: Long, text: String) {} }
