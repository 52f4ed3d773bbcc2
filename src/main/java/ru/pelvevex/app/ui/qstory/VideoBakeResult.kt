package ru.pelvevex.app.ui.qstory

import android.net.Uri

/** Итог видео-бейка: uri при успехе, иначе код ошибки. */
data class VideoBakeResult(val uri: Uri?, val errorCode: String? = null)
