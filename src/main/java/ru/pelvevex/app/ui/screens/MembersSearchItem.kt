/*
 * Draws the header of a member list inside a lazy list item, switching between a collapsed view (a
 * member count and a search icon) and an inline search field. The caller owns the state: searching
 * and q are MutableState, so writing to them here swaps the layout and updates the query on the
 * next recomposition. No filtering happens here. shown is read only to decide whether to print the
 * empty-result message, and members only supplies the total count. searchFocus is attached to the
 * text field, but nothing here requests focus, so focusing the field is up to the caller.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The count label uses members, so it shows the full total even while shown is a narrower filtered
 * list.
 */
@Composable
internal fun LazyItemScope.MembersSearchItem(
    shown: List<MemberDto>,
    members: List<MemberDto>,
    searching: MutableState<Boolean>,
    searchFocus: FocusRequester,
    q: MutableState<String>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When searching is false, the collapsed view is shown and q is not displayed.
        if (!searching.value) {
            // The size is passed twice. The first copy picks the plural form and the second fills
            // the number into the text, so a count of 1 selects the singular form with 1 inserted.
            Text(
                pluralStringResource(
                    R.plurals.members_count,
                    members.size,
                    members.size
                ),
                modifier = Modifier.weight(1f),
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 12.sp,
            )

            // Setting searching to true swaps this branch for the search field on recomposition.
            // The icon's description comes from member_search.
            Icon(
                painter = painterResource(R.drawable.ic_search),
                contentDescription = stringResource(R.string.member_search),
                modifier = Modifier
                    .size(20.dp)
                    .clickable { searching.value = true },
                tint = LocalPelvevexColors.current.textSecondary,
            )
        } else {
            // weight(1f) lets the field take the width left in the outer Row.
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(LocalPelvevexColors.current.inputField)
                    .border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(10.dp))
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_search),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = LocalPelvevexColors.current.textSecondary,
                )
                Spacer(Modifier.width(8.dp))
                // The Box stacks the hint and the field at the same top-start corner. This puts
                // the hint where typed text would begin.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // BasicTextField has no placeholder, so the hint is drawn only while the query
                    // is empty. It disappears as soon as a character is typed.
                    if (q.value.isEmpty()) {
                        Text(
                            stringResource(R.string.member_search_hint),
                            color = LocalPelvevexColors.current.textMuted,
                            fontSize = 13.sp,
                        )
                    }
                    // Each edit is written straight into the caller's q. singleLine keeps the
                    // field one row high.
                    BasicTextField(
                        value = q.value,
                        onValueChange = { v -> q.value = v },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(searchFocus),
                        textStyle = TextStyle(
                            color = LocalPelvevexColors.current.textPrimary,
                            fontSize = 13.sp
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    )
                }
                // The round clear button closes search as well as clearing the text.
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .clickable {
                            // The query is reset before search closes, so reopening the field
                            // starts empty. Without this, an old query would reappear.
                            q.value = ""
                            searching.value = false
                        },
                    contentAlignment = Alignment.Center,
                ) {

                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = stringResource(R.string.action_clear),
                        modifier = Modifier.size(14.dp),
                        tint = LocalPelvevexColors.current.textSecondary,
                    )
                }
            }
        }
    }
        // This is emitted after the Row in the same item and only while searching. An empty list
        // with search closed shows only the count.
        if (searching.value && shown.isEmpty()) {
            Text(
                stringResource(R.string.state_nobody_found),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                color = LocalPelvevexColors.current.textSecondary,
                fontSize = 13.sp
            )
        }
}
