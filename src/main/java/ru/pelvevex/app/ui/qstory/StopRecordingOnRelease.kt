/*
 * Press handler that suspends until the finger lifts or the gesture is cancelled. It then stops
 * the active recording if the recording flag shows one running.
 */
package ru.pelvevex.app.ui.qstory

import androidx.camera.video.Recording
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class StopRecordingOnRelease(
                        @JvmField
                        val recording: MutableState<Boolean>,
                        @JvmField
                        val activeRec: MutableState<Recording?>
                    ) : suspend (PressGestureScope, Offset) -> Unit {
                        override suspend fun invoke(pressScope: PressGestureScope, offset: Offset) {
                            // tryAwaitRelease returns false on a cancel, but the result is ignored
                            // here. A cancelled press therefore stops recording just as a normal
                            // release does.
                            pressScope.tryAwaitRelease()
                            if (recording.value) {
                                stopRecording(activeRec)
                            }
                        }
                    }
