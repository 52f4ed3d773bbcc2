/*
 * Draws the user's own story entry as a lazy list item: a 72 dp wide column with a 60 dp circle
 * above a one-line caption. With no stories the circle is a plain add button. Otherwise
 * StoryAvatar shows the user's stories, and a small gradient plus badge sits on its bottom-end
 * corner. Both plus icons call onAddStory, and only the avatar calls onOpenMyStory.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Only myStories == 0 picks the add-button branch. Any other count, negatives included, shows the
 * avatar and is passed to StoryAvatar with myUnseen and myCoverUrl.
 */
@Composable
internal fun LazyItemScope.MyStoryItem(
    myStories: Int, onAddStory: () -> Unit,
    myName: String, myAvatarUrl: String?, myUnseen: Int, myCoverUrl: String?,
    onOpenMyStory: () -> Unit,
) {
    val colors = LocalPelvevexColors.current
    val gradientBrush = colors.brandGradient
    // The badge is filled with this color before its 1.5 dp padding, so the gradient is inset and
    // a 1.5 dp ring in the screen background separates the badge from the avatar.
    val bgColor = MaterialTheme.colorScheme.background
    Column(
        modifier = Modifier.width(72.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (myStories == 0) {
            // Clip comes before background and clickable, so the fill and the press ripple are
            // circular, and the border uses the same CircleShape.
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .clip(CircleShape)
                    .background(StoryCircleBg)
                    .border(1.dp, colors.border, CircleShape)
                    .clickable(onClick = onAddStory),
                contentAlignment = Alignment.Center,
            ) {
                Icon(painterResource(R.drawable.ic_plus), contentDescription = stringResource(R.string.story_create),
                    modifier = Modifier.size(20.dp), tint = colors.onBrand)
            }
        } else {
            // The badge is declared after the avatar, so it is drawn over it, and BottomEnd places
            // it on the avatar's bottom-end corner.
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.BottomEnd,
            ) {
                StoryAvatar(myName, myAvatarUrl, 60.dp, myStories, myUnseen, coverUrl = myCoverUrl, onClick = onOpenMyStory)
                // Small "+" badge over the avatar adds a new story
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(bgColor)
                        .padding(1.5.dp)
                        .clip(CircleShape)
                        .background(gradientBrush)
                        .clickable(onClick = onAddStory),
                    contentAlignment = Alignment.Center,
                ) {
                    // Inside the 22 dp badge the gradient area is 19 dp after padding, and the 13
                    // dp icon sits centred within it.
                    Icon(painterResource(R.drawable.ic_plus), contentDescription = stringResource(R.string.story_create),
                        modifier = Modifier.size(13.dp), tint = colors.onBrand)
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // The caption is always the fixed story_mine string, not myName, limited to one line.
        Text(
            text = stringResource(R.string.story_mine),
            color = colors.textSecondary,
            fontSize = 11.sp,
            maxLines = 1,
        )
    }
}
