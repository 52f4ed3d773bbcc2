/*
 * Click handler that shows the QR view by setting the shared flag to true; it never clears it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowQrAction(
    private val showQrState: MutableState<Boolean>,
) : Function0<Unit> {
  override operator fun invoke() {
                        showQrState.value = true
                    }
}
