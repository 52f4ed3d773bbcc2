/*
 * Calls the gallery callback when a drag ends, but only if the summed vertical movement is more
 * than 100 pixels upward.
 */
package ru.pelvevex.app.ui.qstory

import kotlin.jvm.internal.Ref

                private class OpenGalleryOnSwipeUp(
                    @JvmField
                    val dy: Ref.FloatRef,
                    @JvmField
                    val onOpenGallery: Function0<Unit>
                ) : Function0<Unit> {
                    override fun invoke() {
                        // Example: a total of -150 opens the gallery, while -100 or any downward
                        // total does not.
                        if (dy.element < -100f) onOpenGallery()
                    }
                }
