package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Полноэкранный просмотрщик историй поверх всего UI.
 */
object StoryOverlay {
    var pelvevexId by mutableStateOf<String?>(null)
        private set
    var queue by mutableStateOf<List<String>>(emptyList())
        private set
    /** Если > 0 — открыть хайлайт */
    var highlightId by mutableStateOf(0L)
        private set
    var startStoryId by mutableStateOf(0L)
        private set

    /** Превью медиа историй — показываем поверх экрана до отправки. */
    var composerUri by mutableStateOf<android.net.Uri?>(null)
        private set
    var composerIsVideo by mutableStateOf(false)
        private set
    /** Сессия съёмки открыта. */
    var cameraOpen by mutableStateOf(false)
        private set
    /** Запрос системной галереи из камеры: каждое увеличение — новый запрос. */
    var galleryRequest by mutableStateOf(0)
        private set
    /** Композер открыт из черновика. */
    var composerFromDraft by mutableStateOf(false)
        private set
    /** Дополнительные данные черновика для композера. */
    var composerExtras by mutableStateOf<List<Pair<String, String?>>>(emptyList())
        private set

    fun openCamera() { cameraOpen = true }
    fun closeCamera() { cameraOpen = false }
    /**
     * The counter changes on every call, so each request is a new state value even when the last
     * one was never handled.
     */
    fun requestGallery() { cameraOpen = false; galleryRequest++ }

    /** Экран близких друзей открыт. */
    var closeFriendsOpen by mutableStateOf(false)
        private set
    var editor by mutableStateOf<HighlightEditor?>(null)
        private set

    fun openCloseFriends() { closeFriendsOpen = true }
    fun closeCloseFriends() { closeFriendsOpen = false }

    fun newHighlight() { editor = HighlightEditor.Create }
    fun editHighlight(id: Long) { editor = HighlightEditor.Edit(id) }
    fun closeEditor() { editor = null }

    /** Снимок или выбранное фото/видео — в превью; камера закрывается. */
    fun compose(
        uri: android.net.Uri,
        isVideo: Boolean,
        fromDraft: Boolean = false,
        extras: List<Pair<String, String?>> = emptyList(),
    ) {
        // Closing the camera lets the preview replace the capture session.
        cameraOpen = false
        composerUri = uri
        composerIsVideo = isVideo
        composerFromDraft = fromDraft
        composerExtras = extras
    }

    /** Закрыть превью без отправки. */
    fun closeComposer() {
        composerUri = null
        composerIsVideo = false
        composerFromDraft = false
        composerExtras = emptyList()
    }

    fun show(pelvevexId: String, queue: List<String> = emptyList(), startStoryId: Long = 0L) {
        this.pelvevexId = pelvevexId
        this.queue = queue
        // Clearing highlightId keeps a previously opened highlight from holding isOpen true
        // alongside the new user.
        this.highlightId = 0L
        this.startStoryId = startStoryId
    }

    fun showHighlight(id: Long) {
        // A blank pelvevexId never opens the viewer by itself, so in this mode only highlightId
        // decides isOpen.
        this.pelvevexId = ""
        this.queue = emptyList()
        this.highlightId = id
        this.startStoryId = 0L
    }

    fun hide() {
        pelvevexId = null
        queue = emptyList()
        highlightId = 0L
        startStoryId = 0L
    }

    /**
     * isOpen is true for a highlight when highlightId > 0, or for a user when pelvevexId is
     * non-blank. For example, showHighlight(7) gives true, while showHighlight(0) or show("")
     * gives false.
     */
    val isOpen: Boolean get() = highlightId > 0 || !pelvevexId.isNullOrBlank()
}
