package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun sendPhotos(
    finalItems: List<Pair<Uri, Boolean>>,
    cap: String,
    vm: ChatViewModel,
    gid: String?,
    context: Context,
    rotations: Map<Uri, Int>
) {
    // Only the first item gets the caption; later items send an empty string.
    finalItems.forEachIndexed { idx, (uri, isDoc) ->
        val c = if (idx == 0) cap else ""
        // Documents are sent unchanged; only photos get orientation baked in.
        if (isDoc) vm.sendFile(uri, caption = c, groupId = gid)
        else vm.sendPhoto(withContext(Dispatchers.IO) { bakeOrientation(context, uri, rotations[uri] ?: 0) }, caption = c, groupId = gid)
    }
}
