/*
 * Renders the tool column inside an animated visibility block and routes its text tool to
 * onAddText. When tracing is active, a trace section is opened before the column is emitted and
 * closed after it.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ToolColumnContent(private val onAddText: () -> Unit) {
            @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                if (isTraceInProgress()) {
                    traceEventStart(-1072948938, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:209)")
                }
                // Only the text action is passed, and the column gets no other callbacks from
                // here.
                QStoryToolColumn(onText = onAddText)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
