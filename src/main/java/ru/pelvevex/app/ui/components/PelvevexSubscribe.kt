/*
 * Draws a small rounded toggle button whose look follows the subscribed flag: outlined with a
 * person-remove icon when true, filled with the brand gradient and a person-add icon when false.
 * The caller holds the state and changes it in onClick.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

@Composable
fun PelvevexSubscribeButton(
    subscribed: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(10.dp)
    // Clipping before clickable keeps the touch ripple inside the rounded corners. Padding comes
    // after clickable, so the padded area is also tappable.
    Box(
        modifier = modifier
            .clip(shape)
            .then(
                if (subscribed) Modifier.border(1.dp, c.border, shape)
                else Modifier.background(c.brandGradient, shape),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The painter, content description and tint all switch on the same flag, so the spoken
        // label names the action a tap will trigger.
        Icon(
            painter = painterResource(if (subscribed) R.drawable.ic_person_remove else R.drawable.ic_person_add),
            contentDescription = stringResource(if (subscribed) R.string.action_unfollow else R.string.action_follow),
            modifier = Modifier.size(19.dp),
            tint = if (subscribed) c.textSecondary else c.onBrand,
        )
    }
}
