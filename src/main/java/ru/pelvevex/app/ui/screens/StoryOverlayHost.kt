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
import ru.pelvevex.app.ui.qstory.QStoryScreen
import ru.pelvevex.app.ui.qstory.StoryDraft
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.R
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.key

/**
 * Story creation overlays of [StoryOverlay], drawn in the NavHost root next to StoryViewerScreen:
 * the camera (cameraOpen), the system gallery on each galleryRequest, and the close-friends
 * screen (closeFriendsOpen). A picked or captured file goes to StoryOverlay.compose and opens the
 * composer (composerUri); a saved draft is offered first. The highlight editor (editor) is drawn here too.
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
    // A saved draft is offered before the camera opens; declining keeps it and opens the camera.
    var draftAsked by remember { mutableStateOf(false) }
    if (!StoryOverlay.cameraOpen) draftAsked = false
    val draft = if (StoryOverlay.cameraOpen && !draftAsked) remember { StoryDraft.peek(ctx) } else null
    if (draft != null) {
        PelvevexConfirmDialog(
            title = stringResource(R.string.draft_continue_title),
            message = stringResource(R.string.draft_continue_message),
            confirmText = stringResource(R.string.action_continue),
            onConfirm = { draftAsked = true; StoryOverlay.compose(draft.uri, draft.isVideo, fromDraft = true) },
            onDismiss = { draftAsked = true },
        )
    } else if (StoryOverlay.cameraOpen) {
        QStoryCamera(
            onClose = { StoryOverlay.closeCamera() },
            onCaptured = { uri, isVideo -> StoryOverlay.compose(uri, isVideo) },
            onOpenGallery = { StoryOverlay.requestGallery() },
        )
    }
    StoryOverlay.composerUri?.let { uri ->
        key(uri) { QStoryScreen(uri, StoryOverlay.composerIsVideo, StoryOverlay.composerFromDraft, onClose = { StoryOverlay.closeComposer() }) }
    }
    HighlightEditorOverlay()
    if (StoryOverlay.closeFriendsOpen) CloseFriendsScreen(onClose = { StoryOverlay.closeCloseFriends() })
}
