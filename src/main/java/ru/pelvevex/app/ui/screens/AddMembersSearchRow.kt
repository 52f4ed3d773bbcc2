/*
 * Draws the trailing controls of the member search field: a clear icon only while the query has
 * text, then a fixed gap and the filter funnel. The caller owns all three states, and this row
 * only reads them and writes back on taps.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

@Composable
private fun AddMembersSearchRow(
  query: MutableState<String>,
  peopleFilter: MutableState<PeopleFilter>,
  peopleFilterExpanded: MutableState<Boolean>,
) {
  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    val hasText = query.value.isNotEmpty()
    if (hasText) {
      // Tapping sets the query to an empty string, so this icon removes itself on the next
      // recomposition.
      Icon(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.action_clear),
        modifier = Modifier
          .size(18.dp)
          .clickable { query.value = "" },
        tint = LocalPelvevexColors.current.textSecondary,
      )
    }
    Spacer(Modifier.width(6.dp))
    // onToggle only flips the expanded flag; the current filter is passed in only to be shown.
    FilterFunnelIcon(
      filter = peopleFilter.value,
      expanded = peopleFilterExpanded.value,
      onToggle = { peopleFilterExpanded.value = !peopleFilterExpanded.value },
    )
  }
}
