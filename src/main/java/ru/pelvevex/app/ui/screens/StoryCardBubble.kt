/*
 * Draws one chat message either as a plain text bubble or as a story card, depending on whether
 * the message has a positive story id. Both layouts use the same outer row, and msg.mine sets
 * their alignment and colours. The peer avatar appears only on incoming messages. The story card
 * uses storyShare and mine to pick one of four captions. Its tappable thumbnail passes storyId and
 * storyAuthorVid back through onOpenStory, with caption, optional text and time stacked beside it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Пузырь с карточкой сторис: слева превью (по нажатию открывает сторис), справа по центру
 * заголовок «Ответ/Упоминание на вашу/его сторис» (max 2 строки), ниже прикреплённый текст и время.
 * Без storyId рисуется обычный текстовый пузырь.
 */

@Composable
fun StoryCardBubble(
    msg: Msg,
    name: String,
    peerAvatarUrl: String?,
    onOpenStory: (sid: Long, authorVid: String) -> Unit,
) {
    // Any storyId of zero or below takes this branch, and the story fields are never read. An
    // ordinary message with storyId 0 is one example.
    if (msg.storyId <= 0) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 3.dp),
            horizontalArrangement = if (msg.mine) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Incoming messages get a 28 dp avatar and a 6 dp gap on the left. Own messages skip
            // both and are pushed right by Arrangement.End.
            if (!msg.mine) {
                ChatAvatar(name, 28.dp, peerAvatarUrl)
                Spacer(Modifier.width(6.dp))
            }
            // Bubble width is capped at 280 dp. Own bubbles take the theme primary colour, and
            // incoming ones take surfaceLight.
            Column(
                Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                    .background(if (msg.mine) MaterialTheme.colorScheme.primary else LocalPelvevexColors.current.surfaceLight)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    msg.text,
                    color = if (msg.mine) LocalPelvevexColors.current.onBrand else MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                )
                // On own bubbles the time uses onBrand at 70% alpha, so it reads as secondary
                // against the primary background.
                Text(
                    msg.time,
                    color = if (msg.mine) LocalPelvevexColors.current.onBrand.copy(alpha = 0.7f) else LocalPelvevexColors.current.textMuted,
                    fontSize = 10.sp,
                )
            }
        }
        // Without this early return, the story card below would also be drawn for the same plain
        // message.
        return
    }
    // storyShare chooses share or reply, and mine chooses out or in. A story shared by the peer
    // (storyShare true, mine false) gets msg_story_share_in, and a reply sent by the user
    // (storyShare false, mine true) gets msg_story_reply_out. The combined storyShare && mine case
    // must be checked before plain storyShare, or it would never match.
    val caption = when {
        msg.storyShare && msg.mine -> stringResource(R.string.msg_story_share_out)
        msg.storyShare -> stringResource(R.string.msg_story_share_in)
        msg.mine -> stringResource(R.string.msg_story_reply_out)
        else -> stringResource(R.string.msg_story_reply_in)
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = if (msg.mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!msg.mine) {
            ChatAvatar(name, 28.dp, peerAvatarUrl)
            Spacer(Modifier.width(6.dp))
        }
        // This uses 8 dp padding on every side, not the 12 by 8 of the text bubble, so the
        // thumbnail sits closer to the bubble edge.
        Column(
            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                .background(if (msg.mine) MaterialTheme.colorScheme.primary else LocalPelvevexColors.current.surfaceLight)
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The 56 by 96 dp box has a dark translucent fill that shows while an image loads
                // or when it is missing. A remembered interaction source with null indication
                // makes the tap open the story with no ripple.
                Box(
                    Modifier.size(56.dp, 96.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.35f))
                        .clickable(remember { MutableInteractionSource() }, null) { onOpenStory(msg.storyId, msg.storyAuthorVid) },
                    contentAlignment = Alignment.Center,
                ) {
                    // A blank preview, including one of only whitespace, shows the eye icon and
                    // loads no image.
                    if (msg.storyPreview.isNotBlank()) {
                        AsyncImage(msg.storyPreview, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Icon(painterResource(R.drawable.ic_eye), null, Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.7f))
                    }
                }
                Spacer(Modifier.width(10.dp))
                // With weight and fill = false the text column takes only the width its content
                // needs, yet it can still shrink so the row stays inside the 280 dp bubble.
                Column(Modifier.weight(1f, fill = false)) {
                    Text(
                        caption,
                        color = if (msg.mine) LocalPelvevexColors.current.onBrand.copy(alpha = 0.8f) else LocalPelvevexColors.current.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // When the text is blank, both it and its 4 dp spacer are skipped, leaving
                    // only the caption and the time beside the thumbnail.
                    if (msg.text.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            msg.text,
                            color = if (msg.mine) LocalPelvevexColors.current.onBrand else MaterialTheme.colorScheme.onSurface,
                            fontSize = 15.sp,
                            maxLines = 6,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The time always shows under the caption or text, with a fixed 4 dp gap above
                    // it.
                    Spacer(Modifier.height(4.dp))
                    Text(
                        msg.time,
                        color = if (msg.mine) LocalPelvevexColors.current.onBrand.copy(alpha = 0.7f) else LocalPelvevexColors.current.textMuted,
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}
