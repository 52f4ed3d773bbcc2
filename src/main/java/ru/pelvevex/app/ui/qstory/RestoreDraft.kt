package ru.pelvevex.app.ui.qstory

import android.content.Context

/** Восстанавливает сохранённый черновик в состояние холста. */
internal suspend fun restoreDraft(ctx: Context, state: StoryCanvasState) {
    // Thin suspend wrapper so restoring runs as a single task.
    StoryDraft.restoreInto(ctx, state)
}
