/*
 * Adds one clickable row per candidate chat to a lazy list, with avatar, name and a square check
 * box. A tap on a row adds or removes that chat's id in the shared selected list. That list is
 * snapshot state read during composition, so each change redraws the affected rows. It is also the
 * list that a confirm action such as AddDialogsSheetConfirm copies, so taps here decide what gets
 * confirmed.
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
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class AddDialogsSheetItems(
    private val candidates: List<ChatSummaryDto>,
    private val selected: SnapshotStateList<Long>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Rows are keyed by chatId, so candidate ids must be unique; the lazy list rejects
        // duplicate keys.
        lazyListScope.items(candidates, key = { it.chatId }) { dto ->
            val on = selected.contains(dto.chatId)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Uses the on value read at composition: on an unselected row the first
                        // tap adds the id, and the next tap removes it.
                        if (on) selected.remove(dto.chatId) else selected.add(dto.chatId)
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChatAvatar(dto.peerName, 44.dp, dto.peerAvatarUrl)
                Spacer(Modifier.width(12.dp))
                // With weight(1f) the name takes whatever width is left after the avatar and box,
                // and long names are cut with an ellipsis on one line.
                Text(
                    text = dto.peerName,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Checkbox: filled when selected, outlined otherwise
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .then(
                            if (on) Modifier.background(MaterialTheme.colorScheme.primary)
                            else Modifier.border(1.5.dp, LocalPelvevexColors.current.textSecondary, RoundedCornerShape(6.dp)),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The tick is drawn only in the selected state and tinted onBrand so it stands
                    // out on the primary fill.
                    if (on) {
                        Icon(
                            painter = painterResource(R.drawable.ic_check),
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = LocalPelvevexColors.current.onBrand,
                        )
                    }
                }
            }
        }
    }
}
