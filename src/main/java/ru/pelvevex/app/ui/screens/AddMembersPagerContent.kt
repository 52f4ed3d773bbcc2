/*
 * Renders one page of the add-members pager as a spinner, an empty-state message or the user rows,
 * depending on the page index. The user lists and loading flag come from the caller, so changes to
 * them recompose the page. The existing and selected states are only passed on to the row builder.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

// ─────────────────────────── Pager content ───────────────────────────

internal class AddMembersPagerContent(
    private val following: SnapshotStateList<UserDto>,
    private val followers: SnapshotStateList<UserDto>,
    private val found: SnapshotStateList<UserDto>,
    private val loadingState: MutableState<Boolean>,
    private val existing: MutableState<Set<Long>>,
    private val selected: SnapshotStateList<UserDto>,
) {
    @Composable
    fun PagerScope.Content(page: Int) {
        // Page 0 shows following and page 1 shows followers; every other index falls through to
        // the search results.
        val users: SnapshotStateList<UserDto> = when (page) { 0 -> following; 1 -> followers; else -> found }
        // The search page (2) is never covered by the loading spinner
        if (loadingState.value && page < 2) {
            // While loading, the spinner replaces the whole page, so pages 0 and 1 show no rows or
            // empty text.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
            }
        } else if (users.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // An empty search page asks for a name or id instead of reporting that there are
                // no results.
                val msg = if (page == 2) R.string.search_enter_name_or_id else R.string.state_empty
                Text(stringResource(msg), color = LocalPelvevexColors.current.textSecondary, fontSize = 13.sp)
            }
        } else {
            // Keyed on the list instance, so each page builds its rows object once and keeps it
            // when the list contents change; it serves directly as the LazyColumn content lambda.
            val items = remember(users) { AddMembersItems(users, existing, selected) }
            LazyColumn(Modifier.fillMaxSize(), content = items)
        }
    }
}
