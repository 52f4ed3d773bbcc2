/*
 * Draws a draggable scroll thumb beside a LazyGridState grid and formats month-and-year labels
 * from date strings for its bubble. The composable converts the grid's first visible row into a
 * 0..1 fraction to place the thumb. A vertical drag reverses that mapping and jumps the grid to
 * the first item of the chosen row. Visibility is driven by two effects that share the visible
 * flag: scrolling sets it, and an idle timer clears it. monthYearOf parses a three-part dotted
 * date and delegates to monthYearLabel.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Боковой индикатор быстрой прокрутки (тонкий градиентный курсор),
 * показывается только для длинных списков. Перетаскивание мгновенно прыгает к нужной позиции;
 * пока тянешь — рядом всплывает подпись позиции.
 *
 * @param label (globalIndex) -> строка для пузыря, например месяц и год. null = без пузыря.
 */
@Composable
fun BoxScope.FastScroller(
  state: LazyGridState,
  itemCount: Int,
  columns: Int,
  modifier: Modifier = Modifier,
  label: ((Int) -> String)? = null,
) {
  // With columns = 3 the scroller appears only once itemCount exceeds 36, which is twelve full
  // rows.
  if (itemCount <= columns * 12) return
  val density = LocalDensity.current
  val scope = rememberCoroutineScope()
  // The state object itself is kept so the DragStart, DragEnd and DragCancel handlers share the
  // same flag that dragging reads.
  val draggingState = remember { mutableStateOf(false) }
  var dragging by draggingState
  var visible by remember { mutableStateOf(false) }
  // Stays 0 until the track is measured, so the bubble waits for trackPx > 0.
  var trackPx by remember { mutableStateOf(0f) }
  val thumbW = 10.dp
  val thumbH = 56.dp
  val thumbPx = with(density) { thumbH.toPx() }

  // Показываем ползунок, пока листается, и прячем через ~1.5 c после остановки.
  LaunchedEffect(state) {
    // Collection also receives the initial pair, so the thumb shows briefly when the grid first
    // appears.
    snapshotFlow { state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset }
      .collect { visible = true }
  }
  // Any change to these keys cancels a pending delay, so each new scroll or drag end restarts the
  // countdown.
  LaunchedEffect(visible, dragging, state.isScrollInProgress) {
    if (visible && !dragging && !state.isScrollInProgress) {
      delay(1500)
      visible = false
    }
  }

  // Ceiling division: 100 items in 3 columns gives 34 rows.
  val totalRows = (itemCount + columns - 1) / columns
  val firstRow = state.firstVisibleItemIndex / columns
  val lastVisibleIndex = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
  // Counts rows from the first visible row to the row of the last visible item. With no visible
  // items the index falls back to 0, and the result is at least 1.
  val visibleRows = max(lastVisibleIndex / columns - firstRow + 1, 1)
  // The floor of 1 keeps the division below from dividing by zero when everything fits.
  val maxRow = max(totalRows - visibleRows, 1)
  // For example, firstRow 10 and maxRow 20 gives 0.5.
  val fraction = (firstRow.toFloat() / maxRow).coerceIn(0f, 1f)

  // Dragging keeps the thumb shown even after the idle timer has cleared visible.
  AnimatedVisibility(
    visible = (visible || dragging),
    modifier = Modifier.align(Alignment.CenterEnd),
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    Box(
      modifier
        .fillMaxHeight()
        .width(44.dp)
        .onSizeChanged { trackPx = it.height.toFloat() }
        .pointerInput(totalRows, columns) {
          detectVerticalDragGestures(
            onDragStart = DragStart(draggingState),
            onDragEnd = DragEnd(draggingState),
            onDragCancel = DragCancel(draggingState),
          ) { change, _ ->
            change.consume()
            // Only the track length minus the thumb height is usable travel. The floor of 1 avoids
            // dividing by zero before measurement.
            val travel = max(trackPx - thumbPx, 1f)
            // Subtracting half the thumb centres it under the finger. With trackPx 1000 and
            // thumbPx 150, y = 500 gives (500 − 75) / 850 = 0.5.
            val f = ((change.position.y - thumbPx / 2f) / travel).coerceIn(0f, 1f)
            val targetRow = (f * maxRow).toInt()
            // Targets the first item of the row, clamped to a valid index.
            val target = (targetRow * columns).coerceIn(0, itemCount - 1)
            // scrollToItem suspends, so each drag event launches its own jump in the remembered
            // scope.
            scope.launch { state.scrollToItem(target, 0) }
          }
        },
    ) {
      // This uses the same travel-times-fraction mapping as the drag, so the thumb lands where the
      // finger left it.
      val offsetPx = max(((trackPx - thumbPx) * fraction).toInt(), 0)

      // Пузырь с подписью — рядом с ползунком, только пока тянешь.
      if (dragging && label != null && trackPx > 0f) {
        // The label follows the grid's actual first row after the jump, not the raw finger
        // position.
        val anchorIndex = (firstRow * columns).coerceIn(0, itemCount - 1)
        Box(
          Modifier
            .align(Alignment.TopEnd)
            .offset { IntOffset(-with(density) { 46.dp.roundToPx() }, offsetPx) }
            .wrapContentWidth(unbounded = true)
            .clip(RoundedCornerShape(50))
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
          Text(
            label(anchorIndex),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            softWrap = false,
            maxLines = 1,
          )
        }
      }

      // Тонкий градиентный ползунок-курсор
      Box(
        Modifier
          .align(Alignment.TopEnd)
          .offset { IntOffset(0, offsetPx) }
          .padding(end = 6.dp)
          .width(if (dragging) thumbW + 2.dp else thumbW)
          .height(thumbH)
          .clip(RoundedCornerShape(50))
          .background(LocalPelvevexColors.current.brandGradient),
      )
    }
  }
}

/** Локализованный месяц и год («Май 2026»). Год опускаем, если это текущий год; вне 0..11 — пустая строка. */
fun monthYearLabel(ctx: Context, month0: Int, year: Int): String {
  // month0 is zero-based; invalid months yield an empty string, which monthYearOf turns into its
  // fallback.
  if (month0 !in 0..11) return ""
  val months = ctx.resources.getStringArray(R.array.months_full)
  // Output depends on the device's current date, so the same input can change format across a year
  // boundary.
  val curYear = Calendar.getInstance().get(Calendar.YEAR)
  return if (year == curYear) months[month0] else "${months[month0]} $year"
}

fun monthYearOf(ctx: Context, dateFull: String, fallback: String = ""): String {
  // Only the second and third parts are read: "05.05.2026" gives month 5 and year 2026.
  val parts = dateFull.split(".")
  if (parts.size != 3) return fallback
  val mon = parts[1].toIntOrNull() ?: return fallback
  val year = parts[2].toIntOrNull() ?: return fallback
  // ifBlank also catches a month outside 1..12, for example 13, and returns the fallback.
  return monthYearLabel(ctx, mon - 1, year).ifBlank { fallback }
}
