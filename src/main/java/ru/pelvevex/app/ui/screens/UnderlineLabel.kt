/*
 * Shows the short underline label from string resources as white 15 sp text, underlined so it
 * matches the style it stands for.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R

@Composable
private fun UnderlineLabel(
    ctx: Context,
) {
    Text(
        ctx.getString(R.string.qs_underline_short),
        color = Color.White,
        fontSize = 15.sp,
        textDecoration = TextDecoration.Underline,
    )
}
