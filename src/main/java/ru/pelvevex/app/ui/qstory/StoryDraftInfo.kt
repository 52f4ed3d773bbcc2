package ru.pelvevex.app.ui.qstory

import android.net.Uri

/** Данные сохранённого черновика. */
data class StoryDraftInfo(val uri: Uri, val isVideo: Boolean, val savedAt: Long)
