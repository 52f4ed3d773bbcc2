/*
 * Opens the interval menu by setting its shared visibility flag to true.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenIntervalMenuAction(
  private val intervalMenu: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    intervalMenu.value = true
  }
}
