/*
 * Builds the content of one lazy-list item, where the index selects an entry of
 * StoryTextStyle.values(), so the list must not hold more items than there are styles. Selection
 * is worked out on every recomposition by comparing the entry with the shared state, which sets
 * the chip's colours and font weight. A click writes that state, so every chip that reads it
 * redraws its highlight.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Item of the text-style list: a rounded chip, highlighted when its style is selected;
// tapping it selects that style.
internal fun StoryTextEditorStyleItemLambda(
    styleDelegate: MutableState<StoryTextStyle>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                val s = StoryTextStyle.values()[index]
                val selected = s == styleDelegate.value
                val label = stringResource(s.titleRes)
                val bg = if (selected) Color.White else Color.Black.copy(alpha = 0.35f)
                val fg = if (selected) Color.Black else Color.White
                Text(
                    text = label,
                    color = fg,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(bg)
                            .clickable(
                                onClick = remember(s) {
                                    // Keyed by the style, so the handler is reused across
                                    // recompositions and rebuilt only when the style changes.
                                    // styleDelegate is not a key, so the handler keeps the state
                                    // it first captured.
                                    StoryTextEditorStyleClickLambda(s, styleDelegate)
                                },
                            ).padding(horizontal = 14.dp, vertical = 8.dp),
                )
    }
