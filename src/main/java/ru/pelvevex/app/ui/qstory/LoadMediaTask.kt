package ru.pelvevex.app.ui.qstory

import android.content.Context

/** Загружает медиа для объекта холста. */
internal suspend fun loadMediaTask(ctx: Context, o: StoryMediaObject) {
    // Thin suspend wrapper around loadMedia for one canvas object.
    loadMedia(ctx, o)
}
