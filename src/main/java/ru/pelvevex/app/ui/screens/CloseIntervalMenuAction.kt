/*
 * Closes the interval menu by setting its shared visibility flag to false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseIntervalMenuAction(
  private val intervalMenu: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    intervalMenu.value = false
  }
}
