/*
 * Callback that stores each edited search query into the shared Compose state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class AddMembersQueryChanged(
  private val queryState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(it: String) {
    queryState.value = it
  }
}
