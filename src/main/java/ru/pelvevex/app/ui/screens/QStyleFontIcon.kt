/*
 * Shows the bold white text Ff at 14sp in place of a drawable icon. It has no content description,
 * so accessibility services read that text itself.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.unit.sp

internal val QStyleFontIcon: @androidx.compose.runtime.Composable () -> Unit = {
    androidx.compose.material3.Text(
        text = "Ff",
        color = androidx.compose.ui.graphics.Color.White,
        fontSize = 14.sp,
        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
    )
}
