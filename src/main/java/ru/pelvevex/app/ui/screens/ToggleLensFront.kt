package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Switch between the front and back camera. */
class ToggleLensFront(
    private val lensFront: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Flips the current value, so each press alternates front and back.
        setLensFront(lensFront, !lensFront.value)
    }
}
