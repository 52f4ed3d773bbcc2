/*
 * Waits 1,600 ms, then clears the success message to null.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearOkMessage(okMsgState: MutableState<String?>) { delay(1_600); okMsgState.value = null }
