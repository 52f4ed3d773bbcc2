package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Начальное значение строки поиска: пустая строка. */
internal object ChatsScreenQueryStateLambda : () -> MutableState<String> {
    /**
     * Each call returns a new state that starts with an empty query.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
