/*
 * Draws the label "aA" in bold white 13 sp text, kept as one top-level value so the instance is
 * shared; identical to richTextFieldLambda4.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val richTextFieldLambda1: @Composable () -> Unit = {
    Text(
        text = "aA",
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
