/*
 * Sends each item under one group id, documents as files and photos with their rotation baked in,
 * then deletes message m via deleteMessages with mode "all".
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendPhotosAndDelete(
    finalItems: List<Pair<Uri, Boolean>>,
    vm: ChatViewModel,
    m: Msg,
    cap: String,
    gid: String,
    context: Context,
    rotations: Map<Uri, Int>
) {
    // Only the first item gets the caption; every later item gets an empty one.
    finalItems.forEachIndexed { idx, (uri, isDoc) ->
        val c = if (idx == 0) cap else ""
        if (isDoc) vm.sendFile(uri, caption = c, groupId = gid)
        else vm.sendPhoto(withContext(Dispatchers.IO) { bakeOrientation(context, uri, rotations[uri] ?: 0) }, caption = c, groupId = gid)
    }
    vm.deleteMessages(listOf(m.id), "all")
}
