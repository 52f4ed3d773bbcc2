/*
 * Callback that writes each chosen people filter into shared Compose state, so its readers
 * recompose.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class AddMembersFilterChanged(
  private val filterState: MutableState<PeopleFilter>,
) : (PeopleFilter) -> Unit {
  override fun invoke(it: PeopleFilter) {
    filterState.value = it
  }
}
