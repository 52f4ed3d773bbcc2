/*
 * Supplies the rows of a lazy list for picking groups, one row per candidate, each showing an
 * avatar, a title and a checkbox-style box. Tapping a row adds or removes its chatId in the
 * caller's snapshot selection list. Because each row reads that list while composing, a change
 * recomposes the affected rows and flips their box between filled and outlined.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class AddGroupsListContent(
    private val candidates: List<GroupSummaryDto>,
    private val selected: SnapshotStateList<Long>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keying rows by chatId keeps each row's remembered state with its group when candidates
        // reorder; chatIds must be unique, since lazy lists reject duplicate keys.
        lazyColumn.items(candidates, key = { it.chatId }) { g ->
            val checked = selected.contains(g.chatId)
            // Toggles the group's membership in the selection
            val onClick: () -> Unit = remember(checked, g) {
                { if (checked) selected.remove(g.chatId) else selected.add(g.chatId) }
            }
            // The click handler is remembered with checked as a key, so it is rebuilt whenever the
            // state flips; a stale handler would add an id that is already selected, or remove one
            // that is not.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChatAvatar(name = g.title, size = 44.dp, avatarUrl = g.avatarUrl)
                Spacer(Modifier.width(12.dp))
                // The weight gives the title only the width left over, so a long title is cut to
                // one ellipsized line instead of pushing the box off the row.
                Text(
                    text = g.title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
                // The clip comes before the fill so the primary background follows the 6dp rounded
                // corners; an unchecked box shows only a 1.5dp outline.
                Box(
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(6.dp)).then(
                        if (checked) Modifier.background(MaterialTheme.colorScheme.primary) else Modifier.border(1.5.dp, LocalPelvevexColors.current.textSecondary, RoundedCornerShape(6.dp)),
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The check mark is drawn only for selected groups, and its null description
                    // keeps it out of accessibility announcements.
                    if (checked) {
                        Icon(painter = painterResource(R.drawable.ic_check), contentDescription = null, tint = LocalPelvevexColors.current.onBrand, modifier = Modifier.size(15.dp))
                    }
                }
            }
        }
    }
}
