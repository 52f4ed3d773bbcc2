/*
 * Lets a scrollable child be dragged past its top to request a refresh, showing a ring badge that
 * follows the drag. A nested scroll connection turns leftover downward drag into a pull distance,
 * gives it back on upward drag, and on release either calls onRefresh or resets. While refreshing
 * is true the badge holds at the trigger distance with a spinner, and pull returns to zero once
 * refreshing turns false.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Pull-to-refresh: тянем вниз список, и над ним появляется бейдж-кольцо.
 * TRIGGER — насколько нужно потянуть, чтобы запустить обновление.
 */
private val TRIGGER = 78.dp

@Composable
fun PelvevexPullRefresh(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    val triggerPx = with(density) { TRIGGER.toPx() }
    // Pull distance in pixels, kept between 0 and twice triggerPx by the scroll callbacks.
    var pull by remember { mutableStateOf(0f) }

    // The connection is rebuilt only when triggerPx or enabled change, so it reads refreshing and
    // onRefresh through these holders to see current values.
    val currentRefreshing by rememberUpdatedState(refreshing)
    val currentOnRefresh by rememberUpdatedState(onRefresh)

    // Когда обновление завершилось — автоматически убираем индикатор.
    LaunchedEffect(refreshing) { if (!refreshing) pull = 0f }

    val connection = remember(triggerPx, enabled) {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset, available: Offset, source: NestedScrollSource,
            ): Offset {
                // Only drag movement pushed downward past what the child used counts; fling
                // scrolls, upward deltas and an active refresh pass through untouched.
                if (!enabled || currentRefreshing ||
                    source != NestedScrollSource.Drag || available.y <= 0f
                ) return Offset.Zero
                // Half the leftover drag is added, so the 78dp trigger needs 156dp of overscroll,
                // and the cap holds pull at 156dp, reached after 312dp of drag.
                pull = (pull + available.y * 0.5f).coerceAtMost(triggerPx * 2f)
                return Offset(0f, available.y)
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (!enabled || currentRefreshing || pull <= 0f || available.y >= 0f) {
                    return Offset.Zero
                }
                // Upward drag first pays back the pull before the child scrolls: with pull 40px
                // and available.y -100px, -40px is consumed, pull becomes 0 and -60px reaches the
                // child.
                val consumed = -minOf(pull, -available.y)
                pull = (pull + consumed).coerceAtLeast(0f)
                return Offset(0f, consumed)
            }

            /**
             * On release, reaching the trigger calls onRefresh and leaves pull in place; a shorter
             * pull snaps back to zero. No velocity is consumed, so the child still flings.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (enabled && !currentRefreshing) {
                    if (pull >= triggerPx) currentOnRefresh() else pull = 0f
                }
                return Velocity.Zero
            }
        }
    }

    // During a refresh the badge stays at the trigger distance instead of following pull.
    val indicatorPx = if (refreshing) triggerPx else pull
    // Анимированное смещение решает, показывать ли индикатор вообще.
    val indicatorDp by animateFloatAsState(
        targetValue = with(density) { indicatorPx.toDp() }.value,
        label = "pull",
    )
    // Ring fill: a pull of half triggerPx gives 0.5, which also turns the ring 90 degrees.
    val progress = (pull / triggerPx).coerceIn(0f, 1f)

    Box(
        modifier = modifier.nestedScroll(connection),
        contentAlignment = Alignment.TopStart,
    ) {
        content()

        // The badge is removed once the animated offset falls to 1dp or less.
        if (indicatorDp > 1f) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset {
                        // The badge top sits at 34dp above the animated offset. At the 78dp
                        // trigger, its top is at 44dp.
                        val halfPx = 34.dp.toPx()
                        IntOffset(0, (indicatorDp.dp.toPx() - halfPx).roundToInt())
                    }
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface),
                contentAlignment = Alignment.Center,
            ) {
                // An indeterminate spinner while refreshing, otherwise a ring that fills and turns
                // with progress.
                if (refreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    CircularProgressIndicator(
                        progress = { progress },
                        modifier = Modifier
                            .size(18.dp)
                            .rotate(progress * 180f),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }
        }
    }
}
