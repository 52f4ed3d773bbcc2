/*
 * Draws the label for a size key as small white semibold text, with the wording taken from
 * richSizeLabel.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun sizeFlyoutLabel(key: String) {
    Text(richSizeLabel(key), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}
