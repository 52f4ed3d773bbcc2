package ru.pelvevex.app.data.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * App-wide scope for uploads (chat attachments, stories): an upload outlives the screen that
 * started it, and one failed upload does not cancel the others. Runs on the main thread; the
 * repository moves the network work to IO itself.
 */
object UploadScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
