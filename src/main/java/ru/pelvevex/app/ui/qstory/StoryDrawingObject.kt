/*
 * Holds freehand strokes in an observable Compose state list and is never deletable.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.mutableStateListOf

/** Нарисованные от руки штрихи. */
class StoryDrawingObject : StoryObject() {
  val strokes = mutableStateListOf<StoryStroke>()
  override val deletable get() = false
}
