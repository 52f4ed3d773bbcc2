/*
 * Suspend action that points a MediaMetadataRetriever at the story video's uri, resolving it
 * through the given Context.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.media.MediaMetadataRetriever
import kotlinx.coroutines.CoroutineScope

/** setDataSource для uri видео. */
class SetSourceAction(
    private val retriever: MediaMetadataRetriever,
    private val ctx: Context,
    private val video: StoryMediaObject,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Runs on the caller's dispatcher and can throw if the uri cannot be opened.
        retriever.setDataSource(ctx, video.uri)
    }
}
