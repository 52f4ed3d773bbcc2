/*
 * Draws one wall tab as a rounded tile in a lazy list. The caller owns the selection and passes
 * current in. When the index matches it, the tile changes its fill, text color and weight, and a
 * click reports the index through onPick.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Плитка вкладки стены; выбранная — с градиентом бренда. */
private class WallTabItem(
    private val items: List<String>,
    private val current: Int,
    private val onPick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Example: with current = 2, only i = 2 gets the brand gradient and SemiBold onBrand text;
        // other tiles get surfaceLight and Medium secondary text.
        val label = items[i]; val selected = i == current
        // Clip comes before background and clickable, so the fill and the click area follow the
        // 14dp corners; padding comes last, so it sits inside the clickable area.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .then(if (selected) Modifier.background(LocalPelvevexColors.current.brandGradient)
                      else Modifier.background(LocalPelvevexColors.current.surfaceLight))
                .clickable { onPick(i) }
                .padding(horizontal = 14.dp, vertical = 7.dp),
        ) {
            // maxLines = 1 keeps every tile one line tall.
            Text(label,
                color = if (selected) LocalPelvevexColors.current.onBrand else LocalPelvevexColors.current.textSecondary,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1)
        }
    }
}
