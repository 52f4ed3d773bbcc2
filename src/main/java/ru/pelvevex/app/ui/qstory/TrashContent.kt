/*
 * Renders the trash target inside an animated visibility block and hands it the shared canvas
 * state. The body is wrapped in a trace section when tracing is active.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TrashContent(private val state: StoryCanvasState) {
                @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                    if (isTraceInProgress()) {
                        traceEventStart(-306706576, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:355)")
                    }
                    // The trash is given the shared canvas state object itself rather than a
                    // narrower callback.
                    QStoryTrash(state = state)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
