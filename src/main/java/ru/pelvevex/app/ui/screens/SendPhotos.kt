package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Send the picked photos/files one by one (caption on the first only). Photos
 *  get their orientation baked in (off the main thread) before sending; items
 *  sent as files go out as the original uri. */
internal suspend fun sendPhotos(
    finalItems: List<Pair<Uri, Boolean>>, cap: String, vm: ChatViewModel, gid: String,
    context: Context, rotations: Map<Uri, Int>,
) {
    // Items go out in list order, one at a time. Only index 0 carries the caption.
    finalItems.forEachIndexed { i, (uri, sendAsFile) ->
        val c = if (i == 0) cap else ""
        // Files skip rotation. A photo with no entry in rotations bakes with 0.
        if (sendAsFile) vm.sendFile(uri, caption = c, groupId = gid).join()
        else vm.sendPhoto(
            withContext(Dispatchers.IO) { bakeOrientation(context, uri, rotations[uri] ?: 0) }, c, gid).join()
    }
}
