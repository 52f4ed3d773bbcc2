/*
 * Press handler for the capture button that takes a still photo and passes it to the capture
 * callback. It does nothing while a video recording is in progress.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback

private class TakePhotoOnPress(
                        @JvmField
                        val recording: MutableState<Boolean>,
                        @JvmField
                        val context: Context,
                        @JvmField
                        val haptics: HapticFeedback,
                        @JvmField
                        val imageCapture: ImageCapture,
                        @JvmField
                        val onCaptured: Function2<Uri, Boolean, Unit>
                    ) : Function1<Offset, Unit> {
                        override fun invoke(offset: Offset) {
                            // This check keeps a press during video capture from also taking a
                            // photo. The press offset is unused.
                            if (!recording.value) {
                                // The same onCaptured callback, taking a Uri and a Boolean, is
                                // also handed to the video recording path.
                                takePhoto(context, haptics, imageCapture, onCaptured)
                            }
                        }
                    }
