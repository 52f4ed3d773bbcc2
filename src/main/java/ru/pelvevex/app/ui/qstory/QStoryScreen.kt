package ru.pelvevex.app.ui.qstory

/** Shared constants of the story composer. */
internal object QStoryScreen {
    /** An upward drag longer than this (px) opens the gallery from the camera. */
    const val SWIPE_UP_PX = 100f
}
