/*
 * Renders the rows of a user picker into a lazy list. Invoking an AddMembersItems instance with a
 * LazyListScope adds one row per user in list, keyed by id. Each row reads existing, a set of ids,
 * to mark users who are already members, and reads selected to mark users picked so far. Both are
 * snapshot state, so rows recompose when either changes. Taps on non-member rows go to an
 * AddMembersToggleUser built from the row's user and the same existing and selected objects.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class AddMembersItems(
    private val list: SnapshotStateList<UserDto>,
    private val existing: MutableState<Set<Long>>,
    private val selected: SnapshotStateList<UserDto>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Keys are user ids, so ids must be unique within list, because Compose rejects duplicate
        // keys. Stable keys also keep each row's remembered click handler with its user when the
        // list reorders.
        scope.items(list, key = { it.id }) { user ->
            val isMember = user.id in existing.value
            // Matched by id rather than by object equality, so a different UserDto instance with
            // the same id still shows as selected. This scans selected once per row.
            val isSelected = selected.any { it.id == user.id }
            // Remembered per user, so recomposition reuses the same handler. A new UserDto value
            // for the row creates a new one.
            val onClick = remember(user) { AddMembersToggleUser(user, existing, selected) }
            // Users already in the chat can't be toggled
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !isMember, onClick = onClick)
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChatAvatar(user.name, 42.dp, user.avatarUrl)
                Spacer(Modifier.width(12.dp))
                // The weight takes the width left after the avatar and marker, so a long name
                // ellipsizes instead of pushing the marker off the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        user.name,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Members see the already-in-chat string in place of their handle. Others see
                    // @ followed by pelvevexId.
                    Text(
                        if (isMember) stringResource(R.string.member_already_in_chat) else "@" + user.pelvevexId,
                        color = LocalPelvevexColors.current.textMuted,
                        fontSize = 11.5.sp,
                    )
                }
                // Members get a fixed muted check instead of the selectable circle.
                if (isMember) {
                    Icon(
                        painterResource(R.drawable.ic_check),
                        null,
                        Modifier.size(18.dp),
                        tint = LocalPelvevexColors.current.textMuted,
                    )
                } else {
                    // Selection marker: filled when selected, outlined otherwise
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .then(
                                if (isSelected) {
                                    // The clip to CircleShape is applied before this, so the
                                    // gradient fill is circular.
                                    Modifier.background(LocalPelvevexColors.current.brandGradient)
                                } else {
                                    Modifier.border(1.5.dp, LocalPelvevexColors.current.textSecondary, CircleShape)
                                }
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The inner check is drawn only in the filled state, tinted onBrand
                        // against the gradient.
                        if (isSelected) {
                            Icon(
                                painterResource(R.drawable.ic_check),
                                null,
                                Modifier.size(13.dp),
                                tint = LocalPelvevexColors.current.onBrand,
                            )
                        }
                    }
                }
            }
        }
    }
}
