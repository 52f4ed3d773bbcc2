/*
 * Renders one interval option's label and highlights it when its seconds equal the current
 * interval state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Пункт меню интервалов; выбранный интервал выделен цветом и жирностью. */
internal class IntervalOptionContent(
  private val label: String,
  private val sec: Int,
  private val interval: MutableState<Int>,
) {
  @Composable
  operator fun invoke() {
    // Reading interval.value here makes the label recompose when the chosen interval changes; for
    // example, sec 30 turns cyan and semibold once the interval becomes 30.
    Text(
      label,
      color = if (sec == interval.value) LocalPelvevexColors.current.cyan else MaterialTheme.colorScheme.onSurface,
      fontWeight = if (sec == interval.value) FontWeight.SemiBold else FontWeight.Normal,
    )
  }
}
