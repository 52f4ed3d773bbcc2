/*
 * States of the in-app update flow; every state except Hidden carries the UpdateInfo, nullable
 * only in Error, so actions can return to Available.
 */
package ru.pelvevex.app.ui.viewmodel

import java.io.File

import ru.pelvevex.app.data.update.UpdateInfo

/** Состояние обновления приложения. */
sealed interface UpdateState {
    data object Hidden : UpdateState
    data class Available(val info: UpdateInfo) : UpdateState
    data class Downloading(val info: UpdateInfo, val downloaded: Long, val total: Long) : UpdateState
    /** Файл скачан, но для установки нужно разрешение. */
    data class NeedPermission(val info: UpdateInfo, val file: File) : UpdateState
    data class Error(val message: String, val info: UpdateInfo?) : UpdateState
}
