/*
 * Creates a new mutable text state that starts empty each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object UsersListQueryState : () -> MutableState<String> {

    override fun invoke(): MutableState<String> = mutableStateOf("")
}
