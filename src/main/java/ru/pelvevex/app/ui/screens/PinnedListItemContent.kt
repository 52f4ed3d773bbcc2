/*
 * Draws one row of the pinned-messages lazy list: a tinted background when the message id is in
 * selected, a round checkbox in select mode, the message body, a dropdown menu outside select
 * mode, and an inset divider below. The row never changes the selection itself. Each toggle builds
 * a new list and passes it to onSelectMode. The menu opens when this message id is written into
 * the shared menuFor state, so only the row whose id matches shows its menu. Unpin and selection
 * actions appear only when pinnedListCanUnpin allows them for this message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Тело элемента списка закреплённых. */
class PinnedListItemContent(
  private val items: List<Msg>,
  private val selected: List<Int>,
  private val isAdmin: Boolean,
  private val selectMode: Boolean,
  private val onSelectMode: (List<Int>) -> Unit,
  private val menuFor: MutableState<Int?>,
  private val onOpenInChat: (Int) -> Unit,
  private val onUnpin: (Int) -> Unit,
) {
  @OptIn(ExperimentalFoundationApi::class)
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The index must be inside items, or the lookup throws.
    val m = items[index]
    // checked is computed once per composition, and both the tint and the click toggles read it.
    // For example, with selected [3, 7] and m.id 7 it is true.
    val checked = selected.contains(m.id)
    val canUnpin = pinnedListCanUnpin(isAdmin, m)
    // A checked row gets the primary color at 12% alpha behind its whole content. An unchecked row
    // adds nothing to its background.
    val clickMod = if (checked) {
      Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
    } else {
      Modifier
    }
    Box(
      modifier = Modifier.then(clickMod),
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Чекбокс слева в режиме выбора
        if (selectMode && canUnpin) {
          // The checkbox appears only when select mode is on and this message can be unpinned, so
          // a row that cannot be unpinned shows no checkbox and cannot be toggled.
          val boxModifier = Modifier
            .padding(start = 12.dp)
            .size(24.dp)
            .clip(CircleShape)
          Box(
            modifier = (if (checked) {
              boxModifier.background(MaterialTheme.colorScheme.primary)
            } else {
              boxModifier.border(1.5.dp, LocalPelvevexColors.current.textSecondary, CircleShape)
            }).clickable {
              // For example, with selected [3, 7], tapping row 7 sends [3] and tapping row 5 sends
              // [3, 7, 5].
              onSelectMode(if (checked) selected - m.id else selected + m.id)
            },
            contentAlignment = Alignment.Center,
          ) {
            // An unchecked box shows only its outlined ring, with no icon.
            if (checked) {
              androidx.compose.material3.Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                tint = LocalPelvevexColors.current.onBrand,
                modifier = Modifier.size(14.dp),
              )
            }
          }
        }
        // The weight lets the message body take the width left after the optional checkbox.
        Box(
          modifier = Modifier
            .weight(1f)
            .combinedClickable(
              onLongClick = {
                if (!selectMode) {
                  // Long press outside select mode starts selection with only this message, when
                  // it can be unpinned.
                  if (canUnpin) onSelectMode(listOf(m.id))
                } else if (canUnpin) {
                  // In select mode, a long press toggles the same way a tap does.
                  val sel = if (m.id in selected) {
                    selected - m.id
                  } else {
                    selected + m.id
                  }
                  onSelectMode(sel)
                }
              },
              onClick = {
                if (selectMode) {
                  if (canUnpin) {
                    val sel = if (checked) {
                      selected - m.id
                    } else {
                      selected + m.id
                    }
                    onSelectMode(sel)
                  }
                } else {
                  // A tap outside select mode opens this row's menu. Any other open menu closes
                  // because its id no longer matches menuFor.
                  menuFor.value = m.id
                }
              },
            ),
        ) {
          PinnedRow(msg = m)
        }
      }
      // The menu is only composed outside select mode, so choosing Select from it also removes it.
      if (!selectMode) {
        androidx.compose.material3.DropdownMenu(
            expanded = menuFor.value == m.id,
            onDismissRequest = { menuFor.value = null },
            modifier = Modifier.background(MaterialTheme.colorScheme.surface),
        ) {
          DropdownMenuItem(
              text = { Text(stringResource(R.string.msg_open_in_chat)) },
              onClick = { onOpenInChat(m.id); menuFor.value = null },
          )
          if (canUnpin) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_unpin)) },
                onClick = { onUnpin(m.id); menuFor.value = null },
            )
          }
          if (canUnpin) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_select)) },
                onClick = { onSelectMode(selected + m.id); menuFor.value = null },
            )
          }
        }
      }
    }
    // The divider sits below the row Box, inset 74dp from the start edge, at 35% of the border
    // color's alpha.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .padding(start = 74.dp)
        .height(1.dp)
        .background(LocalPelvevexColors.current.border.copy(alpha = 0.35f)),
    )
  }
}
