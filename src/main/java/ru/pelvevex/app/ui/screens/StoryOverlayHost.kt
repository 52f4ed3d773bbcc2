package ru.pelvevex.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import ru.pelvevex.app.ui.qstory.CloseFriendsScreen
import ru.pelvevex.app.ui.qstory.QStoryCamera

/**
 * Story creation overlays of [StoryOverlay], drawn in the NavHost root next to StoryViewerScreen:
 * the camera (cameraOpen), the system gallery on each galleryRequest, and the close-friends
 * screen (closeFriendsOpen). A picked or captured file goes to StoryOverlay.compose.
 */
@Composable
fun StoryOverlayHost() {
    val ctx = LocalContext.current
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) StoryOverlay.compose(uri, ctx.contentResolver.getType(uri)?.startsWith("video/") == true)
    }
    // Only requests made after this host appeared open the picker.
    val handled = remember { mutableStateOf(StoryOverlay.galleryRequest) }
    LaunchedEffect(StoryOverlay.galleryRequest) {
        if (StoryOverlay.galleryRequest > handled.value) {
            handled.value = StoryOverlay.galleryRequest
            runCatching {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            }
        }
    }
    if (StoryOverlay.cameraOpen) {
        QStoryCamera(
            onClose = { StoryOverlay.closeCamera() },
            onCaptured = { uri, isVideo -> StoryOverlay.compose(uri, isVideo) },
            onOpenGallery = { StoryOverlay.requestGallery() },
        )
    }
    if (StoryOverlay.closeFriendsOpen) CloseFriendsScreen(onClose = { StoryOverlay.closeCloseFriends() })
}
