/*
 * Chooses the bottom bar inside an animated visibility block. It shows a trim bar when a video is
 * selected and otherwise the objects bar for adding media. Finishing a trim clears the selection
 * on the shared state, and both add buttons of the objects bar open the same picker.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.Composable

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

internal class VideoOrObjectsBarContent(private val selectedVideo: StoryMediaObject?, private val state: StoryCanvasState, private val onOpenPicker: () -> Unit) {
                @Composable operator fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
                    if (isTraceInProgress()) {
                        traceEventStart(997242129, p3, -1, "ru.pelvevex.app.ui.qstory.QStoryContent.<anonymous>.<anonymous>.<anonymous> (QStoryContent.kt:332)")
                    }
                    // selectedVideo is captured when the instance is built, and a null value
                    // selects the objects bar.
                    if (selectedVideo != null) {
                        // The done handler is remembered per state, so it keeps one identity
                        // across recompositions.
                        StoryTrimBar(video = selectedVideo, onDone = remember(state) { { state.selected = null } }, modifier = Modifier.fillMaxWidth())
                    } else {
                        // The photo and video buttons both call onOpenPicker, and this code passes
                        // no media type to it.
                        StoryObjectsBar(state = state, onAddPhoto = onOpenPicker, onAddVideo = onOpenPicker, modifier = Modifier.fillMaxWidth())
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
