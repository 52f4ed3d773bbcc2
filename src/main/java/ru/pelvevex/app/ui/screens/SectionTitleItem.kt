package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Single-line section title in the grid. */
fun sectionTitleItem(title: String): @Composable LazyGridItemScope.() -> Unit = {
    val colors = LocalPelvevexColors.current
    Text(
        text = title,
        color = colors.textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        softWrap = false,
        maxLines = 1,
        modifier = Modifier.padding(start = 6.dp, top = 10.dp, bottom = 4.dp),
    )
}
