/*
 * Draws one lazy-list cell for a chosen user, found by index in items: a 58 dp column with a 46 dp
 * avatar, a 16 dp error-coloured close badge in its top-right corner, a 3 dp gap, then the name. A
 * tap anywhere in the column calls toggle on the shared selected list. That list is snapshot
 * state, so composables that read it recompose.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

// Chip for a selected member: avatar with a small close badge; tapping toggles the selection.
internal class UserItemContent(private val items: List<UserDto>, private val selected: SnapshotStateList<UserDto>) {

    /**
     * i must lie within items' bounds, or the lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val u = items[i]
        // The fixed width keeps cells uniform. The scope only runs the modifier chain and adds no
        // item-specific modifier.
        Column(
            modifier = scope.run { Modifier.width(58.dp) }.clickable { selected.toggle(u) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The avatar sits at TopStart, and the badge overrides this with its own TopEnd
            // alignment, so it overlaps the avatar's corner.
            Box(contentAlignment = Alignment.TopStart) {
                ChatAvatar(u.name, 46.dp, u.avatarUrl)
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.error),
                    contentAlignment = Alignment.Center,
                ) {
                    // The 9 dp glyph leaves padding inside the 16 dp circle. It has a null content
                    // description and no click handler of its own.
                    Icon(
                        painterResource(R.drawable.ic_close),
                        null,
                        Modifier.size(9.dp),
                        tint = LocalPelvevexColors.current.onBrand
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // A single ellipsized line keeps long names from widening the 58 dp cell.
            Text(
                u.name,
                color = LocalPelvevexColors.current.textSecondary,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
