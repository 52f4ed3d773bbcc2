/*
 * Single-String callback object whose invoke returns without doing anything.
 */
package ru.pelvevex.app.ui.screens

internal object MessageRowTextLambda : (String) -> Unit { override fun invoke(text: String) {} }
