/*
 * Shows the short bold label from string resources as white 15 sp text, drawn in bold so it
 * matches the style it stands for.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R

@Composable
private fun BoldLabel(
    ctx: Context,
) {
    Text(
        ctx.getString(R.string.qs_bold_short),
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}
