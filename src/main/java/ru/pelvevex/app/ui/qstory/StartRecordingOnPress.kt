/*
 * Press handler for the capture button that starts video recording. It passes along the camera,
 * flash, progress and recording state together with the capture callback. Nothing starts while the
 * recording flag is already set.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback

/**
 * The fields hold mutable state objects, not values. The handler therefore reads the current
 * recording flag, flash and camera choice when the press happens, not the ones that existed when
 * it was built.
 */
private class StartRecordingOnPress(
                        @JvmField
                        val recording: MutableState<Boolean>,
                        @JvmField
                        val context: Context,
                        @JvmField
                        val videoCapture: VideoCapture<Recorder>,
                        @JvmField
                        val haptics: HapticFeedback,
                        @JvmField
                        val progress: MutableState<Float>,
                        @JvmField
                        val flashOn: MutableState<Boolean>,
                        @JvmField
                        val camera: MutableState<CameraSelector>,
                        @JvmField
                        val onCaptured: Function2<Uri, Boolean, Unit>,
                        @JvmField
                        val activeRec: MutableState<Recording?>
                    ) : Function1<Offset, Unit> {
                        override fun invoke(offset: Offset) {
                            // The press offset is unused. Only the recording flag decides whether
                            // a new recording may start.
                            if (!recording.value) {
                                // activeRec is the same state that the release handler and the
                                // dispose cleanup read when they stop a recording.
                                startVideo(context, videoCapture, haptics, recording, progress, flashOn, camera, onCaptured, activeRec)
                            }
                        }
                    }
