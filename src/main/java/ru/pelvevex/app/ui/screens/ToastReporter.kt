/*
 * Forwards any given text to the shared toast state through setToast.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Показ короткой подсказки (тост). */
private class ToastReporter(
    private val toast: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(text: String) { setToast(toast, text) }
}
