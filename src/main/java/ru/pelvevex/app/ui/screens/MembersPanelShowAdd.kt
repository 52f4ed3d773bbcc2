/*
 * Click callback that sets the shared showAdd state to true when invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MembersPanelShowAdd(
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = true
    }
}
