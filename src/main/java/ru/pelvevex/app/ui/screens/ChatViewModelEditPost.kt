/*
 * Rebuilds a multi-item post from the final list of media. Items already in the post are kept by
 * matching their media URL, and rotated on the server if they are photos. New items are uploaded
 * into the final group, and any failed upload removes whatever this run uploaded. The originals
 * that were not kept are then deleted, the caption is set on the first item, and the server order
 * is applied. The server's returned messages are finally merged into the view model's id-ordered
 * message list.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelvevex.app.data.auth.ApiResult

internal class ChatViewModelEditPost(
    private val original: List<Msg>,
    private val finalItems: List<Pair<Uri, Boolean>>,
    private val rotations: Map<Uri, Int>,
    private val viewModel: ChatViewModel,
    private val cid: Long,
    private val caption: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The group id is taken from the first original message that has one, or is empty if none
        // has one.
        val gid = original.firstOrNull { it.groupId.isNotBlank() }?.groupId
            ?: ""
        // A group id is only needed when the post holds more than one item
        val finalGid = if (finalItems.size > 1) gid.ifBlank { UUID.randomUUID().toString() } else ""
        val finalIds = mutableListOf<Long>()
        // Holds the ids of kept originals so that they are left out of both the final deletion and
        // any cleanup after a failed upload.
        val reusedIds = mutableSetOf<Int>()
        for ((uri, isVideo) in finalItems) {
            // Items already present in the post are reused, new ones are uploaded
            val existing = original.firstOrNull {
                it.mediaUrl == uri.toString()
            }
            // Normalize the rotation into 0..359 degrees
            val rot = ((rotations[uri] ?: 0).rem(360) + 360) % 360
            if (existing != null) {
                // Only kept photos are rotated on the server; a rotation set on a kept video is
                // ignored.
                if (rot != 0 && existing.kind == MsgKind.PHOTO) {
                    viewModel.repo.rotatePhoto(cid, existing.id.toLong(), rot)
                }
                finalIds += existing.id.toLong()
                reusedIds += existing.id
            } else if (isVideo) {
                // New videos are sent with an empty own group id and with targetGroupId set to
                // finalGid, so they land in the rebuilt group.
                val fileResp = viewModel.repo.sendFile(
                    cid,
                    uri,
                    grouped = true,
                    groupId = "",
                    targetGroupId = finalGid
                )
                // A failed upload stops the edit before any original is deleted.
                if (fileResp is ApiResult.Ok) {
                    finalIds += fileResp.data.id.toLong()
                } else {
                    discardUploads(finalIds, reusedIds)
                    return
                }
            } else {
                // New photos have no server id to rotate, so the rotation is baked into the file
                // on the IO dispatcher before upload.
                val baked = withContext(Dispatchers.IO) {
                    bakeOrientation(viewModel.ctx, uri, rot)
                }
                val photoResp = viewModel.repo.sendPhoto(
                    cid,
                    baked,
                    groupId = "",
                    targetGroupId = finalGid
                )
                if (photoResp is ApiResult.Ok) {
                    finalIds += photoResp.data.id.toLong()
                } else {
                    discardUploads(finalIds, reusedIds)
                    return
                }
            }
        }
        // An empty finalItems leaves finalIds empty, so the post is left untouched and nothing is
        // deleted.
        if (finalIds.isEmpty()) {
            return
        }
        // Messages of the original post that were not kept get deleted
        val toDeleteLocal = original.map {
            it.id
        }.filter { it !in reusedIds }
        if (toDeleteLocal.isNotEmpty()) {
            viewModel.repo.deleteMessages(
                cid,
                toDeleteLocal.map { it.toLong() },
                "all"
            )
        }
        // The caption is placed on the first item in the final order.
        viewModel.repo.editMessage(cid, finalIds.first(), caption)
        // finalIds keeps the finalItems order; finalGid is empty when the post has one item.
        val arrangeResp = viewModel.repo.arrangePost(cid, finalGid, finalIds)
        if (toDeleteLocal.isNotEmpty()) {
            // The local list is pruned only after the server calls, and the removed ids are
            // recorded in deletedIds.
            viewModel.deletedIds.addAll(toDeleteLocal)
            viewModel.messages.removeAll {
                it.id in toDeleteLocal
            }
        }
        if (arrangeResp is ApiResult.Ok) {
            arrangeResp.data.forEach {
                val m = it.toMsg(viewModel.ctx)
                val idx = viewModel.messages.indexOfFirst { it.id == m.id }
                if (idx >= 0) {
                    viewModel.messages[idx] = m
                } else {
                    // Insert keeping the list ordered by id
                    val pos = viewModel.messages.indexOfFirst { it.id > m.id }
                    if (pos < 0) {
                        viewModel.messages.add(m)
                    } else {
                        viewModel.messages.add(pos, m)
                    }
                }
            }
        }
    }

    // Removes items uploaded so far in an edit that did not complete.
    private suspend fun discardUploads(finalIds: List<Long>, reusedIds: Set<Int>) {
        // Ids are compared as Int against reusedIds, so only new uploads are deleted and kept
        // originals stay.
        val uploaded = finalIds.filter { it.toInt() !in reusedIds }
        if (uploaded.isNotEmpty()) {
            viewModel.repo.deleteMessages(cid, uploaded, "all")
        }
    }
}
