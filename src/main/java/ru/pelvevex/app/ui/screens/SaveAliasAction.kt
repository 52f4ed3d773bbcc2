/*
 * Stores the saved alias in curAlias before calling onAliasSaved, so the callback sees the new
 * value.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SaveAliasAction(
    private val onAliasSaved: () -> Unit,
    private val curAlias: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(alias: String) {
        curAlias.value = alias
        onAliasSaved()
    }
}
