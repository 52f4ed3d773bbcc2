/*
 * Draws the same bold white 13 sp "aA" label as richTextFieldLambda1; the two are separate values,
 * so editing one leaves the other unchanged.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val richTextFieldLambda4: @Composable () -> Unit = {
    Text(
        text = "aA",
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
