/*
 * Renders a floating bottom navigation bar whose selected tab is found by matching currentRoute
 * against each tab's route. That single index drives both the animated x-offset of a shared pill
 * indicator and each tab's animated tint and font weight. Tab width comes from the measured width
 * of the inner box, so the indicator and the clickable columns use the same grid. A click only
 * hands the tab's route to onSelect, and the highlight moves when the caller passes the new
 * currentRoute back in.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Iconized bottom navigation. A pill "sliding indicator" glides under the
 * selected tab on a spring, icons recolor, and the whole bar is a floating
 * translucent panel with a gradient hairline. Purely presentational — the
 * caller owns navigation; we only report [onSelect] with the route.
 */
@Composable
fun PelvevexBottomBar(
    tabs: List<PelvevexTab>,
    currentRoute: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPelvevexColors.current
    // indexOfFirst gives -1 when currentRoute is null or matches no tab, and coerceAtLeast turns
    // that into 0, so the first tab is highlighted in that case.
    val selected = tabs.indexOfFirst { it.route == currentRoute }.coerceAtLeast(0)

    // The same shape is passed to clip and border so the hairline follows the rounded clipped
    // edge.
    val barShape = RoundedCornerShape(20.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 8.dp)
            // Floating translucent glass panel with a brand hairline.
            .clip(barShape)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.94f))
            .border(1.dp, colors.brandGradient, barShape)
            .padding(vertical = 7.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // BoxWithConstraints exposes maxWidth, which is the width left after the outer paddings,
        // so tab widths adapt to the screen.
        BoxWithConstraints {
            // Every tab gets an equal share, e.g. 360dp across 4 tabs gives 90dp each.
            val tabWidth = maxWidth / tabs.size

            // Sliding pill indicator under the active tab.
            val indicatorStart by animateDpAsState(
                targetValue = tabWidth * selected,
                animationSpec = spring(dampingRatio = 0.78f, stiffness = 340f),
                label = "indicatorX",
            )
            // The pill is 12dp narrower than a slot, and adding half the difference (6dp) to the
            // offset centres it, so with the example above it starts at 186dp and is 78dp wide.
            val pillWidth = tabWidth - 12.dp
            // The pill is placed before the Row, so it is drawn underneath the icons and labels.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = indicatorStart + (tabWidth - pillWidth) / 2, y = 0.dp)
                    .width(pillWidth)
                    .height(50.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)),
            )

            Row(modifier = Modifier.fillMaxWidth().align(Alignment.Center)) {
                tabs.forEachIndexed { index, tab ->
                    val active = index == selected
                    // Each tab animates its own colour, so the old and new tabs fade at the same
                    // time when the selection changes.
                    val tint by animateColorAsState(
                        targetValue = if (active) colors.navActive else colors.textSecondary,
                        label = "tabColor",
                    )
                    // Kept across recompositions; together with indication = null, taps show no
                    // ripple.
                    val interaction = remember { MutableInteractionSource() }
                    // Keyed on onSelect and tab, so the click lambda is rebuilt only when either
                    // of them changes.
                    val click = remember(onSelect, tab) { { onSelect(tab.route) } }
                    // Each column takes exactly tabWidth, which keeps its hit area lined up with
                    // the pill slot computed above.
                    Column(
                        modifier = Modifier
                            .width(tabWidth)
                            .clickable(
                                interactionSource = interaction,
                                indication = null,
                                onClick = click,
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            painter = painterResource(tab.icon),
                            contentDescription = tab.label,
                            tint = tint,
                            modifier = Modifier.size(23.dp),
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = tab.label,
                            fontSize = 11.sp,
                            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                            color = tint,
                        )
                    }
                }
            }
        }
    }
}
