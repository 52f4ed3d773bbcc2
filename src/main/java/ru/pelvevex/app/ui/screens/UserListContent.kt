/*
 * Adds a selectable list of users to a lazy list when invoked on its LazyListScope, one row per
 * entry in list. Tapping a row calls toggle on selected with that user. A row counts as checked
 * when selected holds an entry with the same id, whatever the instance. Both lists are snapshot
 * state lists, so reads of them inside item content let Compose refresh rows when they change.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class UserListContent(
    val list: SnapshotStateList<UserDto>,
    val selected: SnapshotStateList<UserDto>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows are keyed by user id, so each row's state stays with its user when the list
        // reorders. Ids must be unique, because duplicate keys make the lazy list throw. A null
        // contentType gives all rows one type, so any row's composition can be reused for another.
        lazyColumn.items(
            count = list.size,
            key = { list[it].id },
            contentType = { null },
        ) { i ->
            val u = list[i]
            // This scans selected on every row composition. With 50 selected users, each visible
            // row makes up to 50 id comparisons.
            val checked = selected.any { it.id == u.id }
            // Clickable comes before padding, so the tap area and ripple cover the padding as
            // well.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selected.toggle(u) }
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChatAvatar(name = u.name, size = 42.dp, avatarUrl = u.avatarUrl)
                Spacer(Modifier.width(12.dp))
                // Weight 1 gives this column the width left after the avatar, spacer and 22 dp
                // indicator. A long name then ellipsizes instead of pushing the indicator off the
                // row.
                Column(Modifier.weight(1f)) {
                    Text(
                        u.name,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The @ is added here, and with no maxLines set a long handle may wrap.
                    Text(
                        "@${u.pelvevexId}",
                        color = LocalPelvevexColors.current.textMuted,
                        fontSize = 11.5.sp,
                    )
                }
                // Clipping before the fill keeps the checked gradient circular, while an unchecked
                // row shows only a 1.5 dp ring.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .then(
                            if (checked) Modifier.background(LocalPelvevexColors.current.brandGradient)
                            else Modifier.border(1.5.dp, LocalPelvevexColors.current.textSecondary, CircleShape),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The check icon is drawn only when checked, sized 13 dp inside the 22 dp
                    // circle.
                    if (checked) {
                        Icon(
                            painter = painterResource(R.drawable.ic_check),
                            contentDescription = null,
                            tint = LocalPelvevexColors.current.onBrand,
                            modifier = Modifier.size(13.dp),
                        )
                    }
                }
            }
        }
    }
}
