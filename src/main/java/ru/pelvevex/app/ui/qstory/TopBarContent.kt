/*
 * Renders the top bar inside an animated visibility block, passes close and save straight through,
 * and supplies a canvas mode handler. That handler sets sceneScale from canvasMode, using 1 when
 * it is true and 0.45 when it is false. The handler is remembered per state, so recomposition
 * reuses one lambda.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TopBarContent(private val state: StoryCanvasState, private val onClose: () -> Unit, private val onSave: () -> Unit) {
            @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                if (isTraceInProgress()) {
                    traceEventStart(230999767, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:193)")
                }
                QStoryTopBar(
                    state = state,
                    onClose = onClose,
                    onToggleCanvasMode = remember(state) {
                        {
                            // canvasMode is only read here. For example, when canvasMode is false
                            // the scene shrinks to 0.45 of full size.
                            state.sceneScale = if (state.canvasMode) 1f else 0.45f
                        }
                    },
                    onSave = onSave
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
