/*
 * Suspending task that compresses a video to the given height through MediaCompressor; when
 * compression returns null, the original uri is returned instead.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class ChatViewModelCompressVideoNote(
    private val viewModel: ChatViewModel,
    private val uri: Uri,
    private val height: Int
) : suspend (CoroutineScope) -> Uri {
    override suspend fun invoke(scope: CoroutineScope): Uri =
        MediaCompressor.compressVideo(viewModel.ctx, uri, height) ?: uri
}
