/*
 * Provides a modal bottom sheet built from plain Compose layout. A full-screen dimmed Box catches
 * taps to dismiss. A rounded column at its bottom shows a small secondary-coloured title followed
 * by rows the caller emits. PelvevexActionItem is the row meant for that column: full-width
 * clickable text in the error colour when destructive.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Bottom action sheet over a dimmed backdrop; a tap on the backdrop calls [onDismiss]. */
@Composable
fun PelvevexActionSheet(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The backdrop's clickable passes null as indication with a remembered interaction source.
    // Dismissing therefore shows no ripple across the whole screen.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
    ) {
        // Modifier order matters here. clip precedes background, so the surface colour takes the
        // rounded top corners. navigationBarsPadding sits after background, so the surface runs
        // under the system bar while the rows stay above it.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .background(MaterialTheme.colorScheme.surface)
                // Taps inside the sheet do not reach the backdrop.
                .clickable(remember { MutableInteractionSource() }, null) {}
                .navigationBarsPadding()
                .padding(vertical = 10.dp),
        ) {
            Text(
                title,
                color = LocalPelvevexColors.current.textSecondary,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            )
            // content runs in ColumnScope, so rows stack under the title in the order the caller
            // emits them.
            content()
        }
    }
}

/** One row of [PelvevexActionSheet]; [destructive] draws it in the error colour. */
@Composable
fun PelvevexActionItem(text: String, destructive: Boolean = false, onClick: () -> Unit) {
    // Padding comes after clickable, so the touch area and ripple cover the whole padded row, not
    // just the text.
    Text(
        text,
        color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    )
}
