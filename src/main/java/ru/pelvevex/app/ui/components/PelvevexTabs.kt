package ru.pelvevex.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Segmented tab control: text-only tabs laid out in a row spanning the full width;
 * the active tab is semi-bold in `textPrimary`, inactive tabs regular weight in
 * `textSecondary`. The indicator is a 44×3dp gradient pill centered under the active
 * tab and animates between positions with a spring.
 *
 * When [progress] is supplied, the indicator follows it directly instead of animating
 * to [selected].
 */
@Composable
fun PelvevexTabs(
    tabs: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    progress: Float? = null,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPelvevexColors.current

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Tabs share the width equally, so 360dp across three tabs gives 120dp each. An empty list
        // divides by zero and gives a non-finite width, so tabs must not be empty.
        val tabWidth = maxWidth / tabs.size
        // This animation always runs, even while progress drives the indicator, so when progress
        // returns to null the pill picks up a position already tracking selected. selected is not
        // clamped; an out-of-range index bolds no tab and puts the pill beyond the strip.
        val animatedIndicatorX by animateDpAsState(
            targetValue = tabWidth * selected,
            animationSpec = spring(
                dampingRatio = 0.8f,
                stiffness = 320f
            ),
            label = "tabsX"
        )
        // When progress is supplied (swipe paging), follow it directly; otherwise use the animated position.
        val indicatorX = if (progress != null) tabWidth * progress else animatedIndicatorX
        // Centering offset: with 120dp tabs the pill starts (120 − 44) / 2 = 38dp into its tab, so
        // tab 1 starts at 158dp. Progress 1.5 puts it halfway between tabs 1 and 2.
        val indicatorWidth = 44.dp

        // The indicator is drawn after this Column in the same Box, so it paints over the 2dp
        // hairline.
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                tabs.forEachIndexed { index, title ->
                    val isSelected = index == selected
                    val textColor by animateColorAsState(
                        targetValue = if (isSelected) colors.textPrimary else colors.textSecondary,
                        label = "tabColor"
                    )
                    // With indication = null there is no ripple; only text color and the pill show
                    // selection.
                    val interaction = remember { MutableInteractionSource() }

                    Box(
                        modifier = Modifier
                            .width(tabWidth)
                            .clickable(
                                interactionSource = interaction,
                                indication = null
                            ) { onSelect(index) }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = title,
                            color = textColor,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }
            }

            // Bottom hairline marking the tab strip.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(colors.border.copy(alpha = 0.4f))
            )
        }

        // Gradient pill indicator, 44×3dp, sitting on the hairline under the active tab.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset(x = indicatorX + (tabWidth - indicatorWidth) / 2)
                .width(indicatorWidth)
                .height(3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(colors.brandGradient)
        )
    }
}
