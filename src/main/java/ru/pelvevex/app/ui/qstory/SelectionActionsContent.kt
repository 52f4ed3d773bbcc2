/*
 * Shows the action controls for the selected story object inside an animated visibility block, and
 * renders nothing when no object is selected. Trace start and end calls wrap the body only while
 * tracing runs.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SelectionActionsContent(private val selected: StoryObject?, private val state: StoryCanvasState) {
                @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1993776462, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:311)")
                    }
                    // This uses the selection captured when the instance was built, not
                    // state.selected read at this moment.
                    selected?.let { StoryObjectActions(state = state, obj = it) }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
