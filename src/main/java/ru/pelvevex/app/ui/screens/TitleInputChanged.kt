/*
 * Stores the title cut to its first 50 characters, and longer input is truncated.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TitleInputChanged(private val titleState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { titleState.value = it.take(50) }
}
