package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/** Базовый объект сцены: положение/масштаб/поворот в нормализованных координатах [0..1]. */
abstract class StoryObject {
    /**
     * Center (0.5, 0.5) is the scene middle; rotation is in degrees, since gestures add
     * calculateRotation values to it.
     */
    var center by mutableStateOf(Offset(0.5f, 0.5f))
    var scale by mutableStateOf(1f)
    var rotation by mutableStateOf(0f)
    open val minScale: Float get() = 0.2f
    open val maxScale: Float get() = 8f
    /** Можно ли убрать перетаскиванием в корзину. */
    open val deletable: Boolean get() = true
}
