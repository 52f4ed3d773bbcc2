/*
 * Tests a direct chat's media features under Robolectric: alice is the device's user and bob a
 * peer whose API seeds messages and reports what arrived. openChatWithBob creates the chat and
 * launches MainActivity straight into it. The tests act through Compose semantics and judge
 * results mostly by bobSees, the kinds of bob's messages in order. The shadows after the class
 * replace hardware: Microphone writes a WAV file and Camera lets CameraX bind without a device.
 * Recorder and Stop share Stop.running, so a recording started by Recorder.start is finalized by
 * Stop.stop; arg wraps reflection arguments for them.
 */
package ru.pelvevex.app

import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import android.media.MediaRecorder
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import android.graphics.Color
import androidx.compose.ui.test.onAllNodesWithContentDescription
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import ru.pelvevex.app.data.auth.CreateDirectRequest
import ru.pelvevex.app.data.auth.SendMessageRequest

/** The media side of a conversation, from MainActivity against the backend stand-in. */
class MediaTest : AppTest() {
    /**
     * The chat between bob and alice, set by openChatWithBob; helpers and before blocks read it.
     */
    private var chatId = 0L
    /**
     * Kept for attachFile, which answers pickers on this activity.
     */
    private var scenario: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    /** Bob (a peer) and the device's user; the device opens its chat with Bob, who wrote [first]. */
    private fun openChatWithBob(first: String? = null, before: () -> Unit = {}) {
        // alice is signed up last, so the device is signed in as her; bob opens the direct chat
        // with her and may write first.
        signUp("bob", "Bob"); signUp("alice", "Alice")
        chatId = runBlocking { peer("bob").createDirect(CreateDirectRequest("alice")).body()!!.chatId }
        if (first != null) runBlocking { peer("bob").sendMessage(chatId, SendMessageRequest(body = first)) }
        // before runs once the chat exists but before launch, so what it sends through bob can use
        // chatId and is on the server when the chat opens.
        before()
        // The extras take the launch straight into bob's chat, titled Bob.
        scenario = launch(Intent(ctx, MainActivity::class.java).putExtra("chatVid", "bob").putExtra("chatName", "Bob"))
        waitFor("Bob")
        // Waiting for first shows the history has loaded.
        first?.let { waitFor(it) }
    }

    /** The kinds of the messages Bob sees; first lets the main looper run the app's upload scope. */
    private fun bobSees(): List<String> = ShadowLooper.idleMainLooper().let { runBlocking { peer("bob").getMessages(chatId).body()!!.messages.map { it.kind } } }

    /** Clicks the control showing [text] where no scroll container holds it (menus, dialogs). */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Runs the click of a message menu's item once it shows (the popup may reach past the window). */
    private fun menuItem(text: String) {
        // Waits up to 10 seconds, then fires OnClick through semantics, which needs no on-screen
        // position.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
    }

    /**
     * onNodeWithContentDescription needs exactly one match, so this suits descriptions shown once.
     */
    private fun clickCd(cd: String) = compose.onNodeWithContentDescription(cd).performClick()

    /** Opens the first message shown with [cd] (a photo, a video) once it is in. */
    private fun openFirst(cd: String) {
        // Waits up to 15 seconds, then opens the first matching node in tree order.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(cd).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(cd)[0].performClick()
    }

    /** Attaches a file through the attach menu, answering the system picker with [result]. */
    private fun attachFile(result: Intent) {
        clickCd(str(R.string.cd_attachments))
        tap(str(R.string.attach_files))
        // Answers the next started-for-result intent, the picker the files item just launched,
        // with RESULT_OK and result as its data.
        scenario!!.onActivity { a -> shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, result) }
    }

    /** A bubble's upload progress, which cancels the upload when tapped. */
    private val uploading = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.ProgressBarRangeInfo) and hasClickAction()

    /**
     * Each format opens the menu, exports, waits for the saved dialog showing the extension, and
     * shares; the dialog must close before the next round. At the end bob sees only his first
     * text, so exporting sends nothing into the chat.
     */
    @Test
    fun exportsTheChatAsTxtAndHtml() {
        openChatWithBob("hello export")
        for ((format, ext) in listOf(R.string.export_txt to ".txt", R.string.export_html to ".html")) {
            clickCd(str(R.string.cd_menu))
            tap(str(R.string.chat_menu_export))
            tap(str(format))
            waitFor(str(R.string.export_saved_title))
            waitFor(ext)
            tap(str(R.string.export_share_file))
            compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText(str(R.string.export_saved_title))).fetchSemanticsNodes().isEmpty() }
        }
        assertEquals(listOf("text"), bobSees())
    }

    /**
     * Basic 1 is sent at once. The Cats pack costs 50 and alice has 0 coins, so the purchase is
     * refused with that message. After the stub grants 70 the purchase goes through, and Cats 2 is
     * sent as a second sticker.
     */
    @Test
    fun stickerPanelSendsAStickerAndBuysAPackOnlyWithCoins() {
        openChatWithBob()
        clickCd(str(R.string.cd_emoji))
        clickCd(str(R.string.stickers_title))
        waitFor("Basic")
        compose.onNodeWithContentDescription("Basic 1").performClick()
        compose.waitUntil(10_000) { bobSees() == listOf("sticker") }

        click("Basic")
        click("Cats")
        click("50")
        tap(str(R.string.stickers_buy))
        waitFor("Not enough V-coins: the pack costs 50, you have 0")

        stub.grantCoins("alice", 70)
        click("50")
        tap(str(R.string.stickers_buy))
        waitFor(str(R.string.stickers_bought, "Cats"))
        compose.onNodeWithContentDescription("Cats 2").performScrollTo().performClick()
        compose.waitUntil(10_000) { bobSees() == listOf("sticker", "sticker") }
    }

    /**
     * bob's photo, a 40 by 30 PNG captioned Red square, is sent and checked inside before. The
     * viewer must show the caption and save to the gallery, and has closed once its save button is
     * gone.
     */
    @Test
    fun photoViewerSavesThePhotoToTheGallery() {
        val png = png(Color.RED, 40, 30)
        openChatWithBob {
            val sent = runBlocking {
                peer("bob").sendPhoto(
                    chatId, MultipartBody.Part.createFormData("file", "red.png", png.toRequestBody("image/png".toMediaType())),
                    "Red square".toRequestBody(), "".toRequestBody(),
                ).isSuccessful
            }
            assertEquals(true, sent)
        }
        openFirst(str(R.string.kind_photo))
        waitFor("Red square")
        clickCd(str(R.string.action_save_to_gallery))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_gallery)))
        clickCd(str(R.string.action_close))
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.action_save_to_gallery)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * bob sends 2048 bytes typed video/mp4 as clip.mp4. After saving, closing the player is
     * confirmed by its forward button leaving the tree.
     */
    @Test
    fun aVideoOpensInThePlayerAndIsSavedToTheGallery() {
        openChatWithBob {
            val video = MultipartBody.Part.createFormData("file", "clip.mp4", ByteArray(2048).toRequestBody("video/mp4".toMediaType()))
            runBlocking { peer("bob").sendFile(chatId, "clip.mp4".toRequestBody(), "0".toRequestBody(), "".toRequestBody(), "".toRequestBody(), video) }
        }
        openFirst(str(R.string.kind_video))
        clickCd(str(R.string.action_save))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_gallery)))
        clickCd(str(R.string.action_close))
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.action_forward)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The picked file is notes.txt in the cache. bob must receive a file message after his text,
     * and it must keep the file's name.
     */
    @Test
    fun attachedFileReachesThePeer() {
        openChatWithBob("send me the notes")
        val f = java.io.File(ctx.cacheDir, "notes.txt").apply { writeText("plain notes") }
        attachFile(Intent().setData(android.net.Uri.fromFile(f)))
        compose.waitUntil(15_000) { bobSees() == listOf("text", "file") }
        assertEquals("notes.txt", runBlocking { peer("bob").getMessages(chatId).body()!!.messages.last().fileName })
    }

    /**
     * Microphone gives the voice recorder a file to upload, and stub.slowUploads keeps uploads in
     * flight long enough to cancel.
     */
    @Test
    @Config(shadows = [Microphone::class])
    fun anUploadInFlightIsCancelledFromItsBubble() {
        openChatWithBob("send me the notes")
        stub.slowUploads = true
        // 32 * 1024 = 32768 bytes, the 32 KB timed in the comment further down.
        val f = java.io.File(ctx.cacheDir, "big.txt").apply { writeText("x".repeat(32 * 1024)) }
        attachFile(Intent().setData(android.net.Uri.fromFile(f)))
        // uploading needs a progress range and a click action together. Tapping that node cancels
        // the file's upload, and the big.txt bubble must go.
        compose.waitUntil(10_000) { compose.onAllNodes(uploading).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(uploading).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("big.txt")).fetchSemanticsNodes().isEmpty() }
        // a voice message (16 KB, 1.6 s to read) is cancelled the same way
        shadowOf(ctx as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val mic = compose.onNodeWithContentDescription(str(R.string.cd_record))
        // Both the injected event time and the Compose main clock move 400 ms, so the press counts
        // as held, not as a tap.
        mic.performTouchInput { down(center); advanceEventTime(400) }
        compose.mainClock.advanceTimeBy(400)
        // Letting go starts the voice upload, whose progress node is then tapped like the file's.
        mic.performTouchInput { up() }
        compose.waitUntil(10_000) { compose.onAllNodes(uploading).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(uploading).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(uploading).fetchSemanticsNodes().isEmpty() }
        // read at 1 KB per 100 ms, the 32 KB are in after 3.2 s: the cancelled uploads' answers bring no bubble back
        Thread.sleep(4_000)
        compose.waitForIdle()
        // Neither the file bubble nor a voice bubble with a listen button may have come back.
        assertEquals(0, compose.onAllNodes(hasText("big.txt")).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithContentDescription(str(R.string.action_listen)).fetchSemanticsNodes().size)
    }

    @Test
    fun galleryPhotosGoAsOneAlbumAfterRemoveAndRotateAFileGoesAloneAndTheCaptionIsEdited() {
        openChatWithBob("album please")
        fakeGallery(Color.RED, Color.GREEN, Color.BLUE, w = 200, h = 100)
        clickCd(str(R.string.cd_attachments))
        tap(str(R.string.attach_gallery))
        // the camera tile first, then the three photos
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.kind_photo)).fetchSemanticsNodes().size == 4 }
        (1..3).forEach { compose.onAllNodesWithContentDescription(str(R.string.kind_photo))[it].performClick() }
        // Done shows the pick count, here (3).
        tap(str(R.string.action_done) + " (3)")
        // the preview of the three photos: the red one removed, the green one turned a quarter
        waitFor(str(R.string.media_carousel))
        clickCd(str(R.string.action_delete))
        clickCd(str(R.string.media_rotate))
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Our trip")
        tap(str(R.string.action_send))
        compose.waitUntil(15_000) { bobSees() == listOf("text", "photo", "photo") }
        // The file is attached after the album has arrived and must come as its own message after
        // the photos.
        attachFile(Intent().setData(android.net.Uri.fromFile(java.io.File(ctx.cacheDir, "notes.txt").apply { writeText("plain notes") })))
        compose.waitUntil(15_000) { bobSees() == listOf("text", "photo", "photo", "file") }
        fun photos() = runBlocking { peer("bob").getMessages(chatId).body()!!.messages.filter { it.kind == "photo" } }
        val (green, blue) = photos()
        // One non-blank groupId on both photos makes them one album, and only the first carries
        // the caption.
        assertTrue(green.groupId.orEmpty().isNotBlank())
        assertEquals(green.groupId, blue.groupId)
        assertEquals(listOf("Our trip", null), listOf(green.caption, blue.caption))
        // The quarter turn swaps green's sides, 200 by 100 becoming 100 by 200, while blue keeps
        // 200 by 100.
        assertEquals(listOf(100, 200, 200, 100), listOf(green.width, green.height, blue.width, blue.height))
        // the album's viewer: a page a photo, the shown one saved
        compose.waitUntil(10_000) { compose.onAllNodes(uploading).fetchSemanticsNodes().isEmpty() }
        // A double tap on the first photo, matched in the unmerged tree, opens the album's viewer.
        compose.onAllNodesWithContentDescription(str(R.string.kind_photo), useUnmergedTree = true)[0].performTouchInput { doubleClick() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText(" / 2", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The counter's text, e.g. "1 / 2", tells which page is shown, so the swipe goes toward
        // the other one.
        val shown = compose.onNodeWithText(" / 2", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        compose.onRoot().performTouchInput { if (shown == "1 / 2") swipeLeft() else swipeRight() }
        waitFor(if (shown == "1 / 2") "2 / 2" else "1 / 2")
        clickCd(str(R.string.action_save_to_gallery))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_gallery)))
        clickCd(str(R.string.action_close))
        // the album's post editor: a new caption, the same two photos
        waitFor("Our trip")
        compose.waitUntil(10_000) { compose.onAllNodes(uploading).fetchSemanticsNodes().isEmpty() }
        // a tap on the album opens its menu
        compose.onAllNodesWithText("Our trip")[0].performClick()
        tap(str(R.string.action_edit))
        waitFor(str(R.string.action_save))
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("Our summer trip")
        tap(str(R.string.action_save))
        // The new caption is stored on the first photo, while both ids and the shared groupId stay
        // the same.
        compose.waitUntil(15_000) { photos().first().caption == "Our summer trip" }
        assertEquals(listOf(green.id, blue.id), photos().map { it.id })
        assertEquals(green.groupId, photos()[1].groupId)
    }

    /**
     * With two gallery photos the grid has three tiles, the camera first. The first pick opens the
     * new post editor, whose add tile reopens the gallery for the second pick. Sending delivers
     * two photos after the text.
     */
    @Test
    fun thePreviewsAddTileBringsMorePicksFromTheGallery() {
        openChatWithBob("more please")
        fakeGallery(Color.RED, Color.GREEN)
        clickCd(str(R.string.cd_attachments))
        tap(str(R.string.attach_gallery))
        // Picks tile i, waits for it in the strip, and hands it on with Done (1).
        fun pick(i: Int) {
            compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.kind_photo)).fetchSemanticsNodes().size == 3 }
            compose.onAllNodesWithContentDescription(str(R.string.kind_photo))[i].performClick()
            // the pick shows in the strip under the grid, Done hands it on
            compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.media_remove)).fetchSemanticsNodes().size == 1 }
            tap(str(R.string.action_done) + " (1)")
        }
        pick(1)
        waitFor(str(R.string.wall_new_post))
        clickCd(str(R.string.qstory_add_photo))
        pick(2)
        waitFor(str(R.string.media_carousel))
        tap(str(R.string.action_send))
        compose.waitUntil(15_000) { bobSees() == listOf("text", "photo", "photo") }
    }

    /**
     * Sets the zoom slider to 0.5 through the SetProgress semantics action and reads the same
     * value back from its range info.
     */
    @Test
    fun theCameraZoomSliderTakesTheFingersValue() {
        openChatWithBob("zoom in")
        clickCd(str(R.string.cd_attachments))
        tap(str(R.string.attach_camera))
        val slider = compose.onNode(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        slider.performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.SetProgress) { it(0.5f) }
        compose.waitForIdle()
        assertEquals(0.5f, slider.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current)
    }

    /**
     * bob sends a 100-byte photo and a 3000-byte notes.txt, and his first text carries a link, so
     * each content tab has one entry.
     */
    @Test
    fun contentTabsListThePhotosFilesAndLinksWhichOpenSaveAndCopy() {
        openChatWithBob("see https://example.org/page") {
            runBlocking {
                peer("bob").sendPhoto(chatId, MultipartBody.Part.createFormData("file", "dot.png", ByteArray(100).toRequestBody("image/png".toMediaType())), "".toRequestBody(), "".toRequestBody())
                val doc = MultipartBody.Part.createFormData("file", "notes.txt", ByteArray(3000).toRequestBody("text/plain".toMediaType()))
                peer("bob").sendFile(chatId, "notes.txt".toRequestBody(), "0".toRequestBody(), "".toRequestBody(), "".toRequestBody(), doc)
            }
        }
        clickCd(str(R.string.cd_menu))
        tap(str(R.string.chat_menu_media))
        // the photos tab: one tile, which opens the viewer
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(str(R.string.action_download)).fetchSemanticsNodes().size == 1 }
        // The tile is the download icon's parent, clicked to open the viewer.
        compose.onNodeWithContentDescription(str(R.string.action_download)).onParent().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.action_save_to_gallery)).fetchSemanticsNodes().isNotEmpty() }
        clickCd(str(R.string.action_close))
        // the files tab: the file with its size, saved to the downloads
        click(str(R.string.attach_files))
        // The expected size label uses 2 for the 3000-byte file, since 3000 / 1024 is about 2.9,
        // rounded down.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(R.string.size_kb, 2), substring = true)).fetchSemanticsNodes().isNotEmpty() }
        clickCd(str(R.string.action_download))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_downloads)))
        // the links tab: the link, copied
        click(str(R.string.content_links))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("https://example.org/page").fetchSemanticsNodes().isNotEmpty() }
        clickCd(str(R.string.action_copy))
        // The copy is checked in the system clipboard's first item.
        assertEquals("https://example.org/page", ctx.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString())
    }

    /**
     * Camera and Recorder let CameraX bind and record without a device, and Stop ends recordings
     * with a finalize event. CameraX's lifecycle and video packages are instrumented so
     * Robolectric can shadow their classes. The first tap switches the record button to video
     * notes.
     */
    @Test
    @Config(shadows = [Camera::class, Recorder::class, Stop::class], instrumentedPackages = ["androidx.camera.lifecycle", "androidx.camera.video"])
    fun aTapSwitchesToVideoNotesAndAHeldNoteIsSentWhileASwipeLeftCancelsOne() {
        openChatWithBob("say something")
        shadowOf(ctx as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val button = compose.onNodeWithContentDescription(str(R.string.cd_record))
        button.performClick()
        // held past half a second, then swiped left: cancelled, nothing sent
        button.performTouchInput { down(center); advanceEventTime(400) }
        compose.mainClock.advanceTimeBy(400)
        waitFor(str(R.string.rec_hint_lock))
        // With the 400 ms above, the sleep makes the hold last about a second of real time.
        Thread.sleep(600)
        // Moving 200 px left before lifting is the swipe that cancels.
        button.performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(-200f, 0f)); up() }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(str(R.string.rec_hint_lock))).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("text"), bobSees())
        // held and let go: the note goes out as a round video
        button.performTouchInput { down(center); advanceEventTime(400) }
        compose.mainClock.advanceTimeBy(400)
        waitFor(str(R.string.rec_hint_lock))
        Thread.sleep(600)
        button.performTouchInput { up() }
        compose.waitUntil(20_000) { bobSees() == listOf("text", "video") }
        // The last message must be flagged as a note.
        assertEquals(true, runBlocking { peer("bob").getMessages(chatId).body()!!.messages.last().note })
    }

    /**
     * Microphone writes the recorded file. The first voice message goes out on release; the second
     * is swiped 200 px up and only sent by a later tap.
     */
    @Test
    @Config(shadows = [Microphone::class])
    fun voiceMessageIsRecordedSentAndPlaysInTheMiniPlayer() {
        openChatWithBob("say something")
        shadowOf(ctx as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val mic = compose.onNodeWithContentDescription(str(R.string.cd_record))
        // held past a tap (a tap switches to video notes), then let go: sent
        mic.performTouchInput { down(center); advanceEventTime(400) }
        compose.mainClock.advanceTimeBy(400)
        mic.performTouchInput { up() }
        compose.waitUntil(15_000) { bobSees() == listOf("text", "voice") }
        // swiped up it goes on without the finger, until a tap sends it
        mic.performTouchInput { down(center); advanceEventTime(400) }
        compose.mainClock.advanceTimeBy(400)
        mic.performTouchInput { moveBy(androidx.compose.ui.geometry.Offset(0f, -200f)); up() }
        compose.waitForIdle()
        assertEquals(listOf("text", "voice"), bobSees())
        mic.performClick()
        compose.waitUntil(15_000) { bobSees() == listOf("text", "voice", "voice") }
        // the bubble's play button starts it; the mini player's speed button steps the speed
        compose.waitUntil(10_000) {
            // Both voice bubbles must have finished uploading and show two listen buttons before
            // the first is played.
            compose.onAllNodes(uploading).fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithContentDescription(str(R.string.action_listen)).fetchSemanticsNodes().size == 2
        }
        compose.onAllNodesWithContentDescription(str(R.string.action_listen))[0].performClick()
        waitFor("×1")
        tap("×1")
        waitFor("×1,5")
        // The speed is read from AudioController's state, and playback is stopped there at the
        // end.
        assertEquals(1.5f, ru.pelvevex.app.audio.AudioController.state.value.speed)
        ru.pelvevex.app.audio.AudioController.stop()
    }

    @Test
    fun anAlbumIsOneRowWhoseMenuDeletesItWhole() {
        // bob sends two photos sharing group g1, captioned on the first only, so the chat shows
        // them as one album.
        openChatWithBob {
            runBlocking {
                listOf(Color.RED, Color.BLUE).forEachIndexed { i, c ->
                    val part = MultipartBody.Part.createFormData("file", "p$i.png", png(c, 40, 30).toRequestBody("image/png".toMediaType()))
                    peer("bob").sendPhoto(chatId, part, (if (i == 0) "Two shots" else "").toRequestBody(), "g1".toRequestBody())
                }
            }
        }
        waitFor("Two shots")
        // one row: a tap on one photo opens the album's menu, whose delete takes both
        compose.onAllNodesWithContentDescription(str(R.string.kind_photo), useUnmergedTree = true)[1].performClick()
        menuItem(str(R.string.action_delete))
        // The delete confirmation counts both photos, (2), and clearing for all removes them from
        // bob's side too.
        waitFor(str(R.string.action_delete) + " (2)")
        tap(str(R.string.clear_for_all))
        compose.waitUntil(15_000) { bobSees().isEmpty() }
    }

    @Test
    fun aFileIsSavedToDownloads() {
        openChatWithBob {
            val file = MultipartBody.Part.createFormData("file", "notes.txt", "plain notes".toRequestBody("text/plain".toMediaType()))
            runBlocking { peer("bob").sendFile(chatId, "notes.txt".toRequestBody(), "0".toRequestBody(), "".toRequestBody(), "".toRequestBody(), file) }
        }
        fakeGallery()
        val saved = java.io.ByteArrayOutputStream()
        // The content resolver hands out saved for the Downloads entry with id SAVED, so what the
        // app writes there can be compared.
        shadowOf(ctx.contentResolver).registerOutputStreamSupplier(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, SAVED)) { saved }
        waitFor("notes.txt")
        // a tap on the bubble (not on the file's own row): its menu
        compose.onAllNodes(hasClickAction() and androidx.compose.ui.test.hasAnyChild(hasText("notes.txt")))[0]
            .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        menuItem(str(R.string.action_save_to_downloads))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_downloads)))
        // The bytes written must equal the file's text.
        assertEquals("plain notes", saved.toString())
    }
}

/** This machine's microphone: the recorder's output file gets a second of the test's own sound (16-bit PCM WAV). */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
        // super.start() keeps the shadow's own recording state before the file is written.
        super.start()
        // 16,000 bytes of samples: at the header's 16,000 bytes per second, that is one second.
        val pcm = ByteArray(16_000)
        // A 44-byte little-endian RIFF/WAVE header.
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is 36 + 16000 = 16036, the file length minus the first 8 bytes; the
            // fmt chunk is 16 bytes long.
            put("RIFF".toByteArray()); putInt(36 + pcm.size); put("WAVEfmt ".toByteArray()); putInt(16)
            // PCM format 1, one channel, 8000 samples per second, 8000 × 2 = 16000 bytes per
            // second, 2 bytes per frame, 16 bits per sample.
            putShort(1); putShort(1); putInt(8000); putInt(16_000); putShort(2); putShort(16)
            // The data chunk's size is the sample byte count.
            put("data".toByteArray()); putInt(pcm.size)
        }.array()
        // outputPath is where the app told MediaRecorder to write.
        java.io.File(outputPath).writeBytes(header + pcm)
    }
}

/** A camera for CameraX: the provider binds without a device, and nothing is shown. */
@Implements(ProcessCameraProvider::class)
class Camera {
    /**
     * Returning null binds nothing, so no preview or capture runs.
     */
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): androidx.camera.core.Camera? = null

    @Implementation
    fun unbindAll() {}

    companion object {
        /**
         * getInstance is static on ProcessCameraProvider, so it is shadowed in the companion with
         * JvmStatic. It returns an already-completed future holding a provider built by
         * reflection, with its LifecycleCameraProviderImpl argument, found by class name, left
         * null.
         */
        @JvmStatic
        @Implementation
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(
            ReflectionHelpers.callConstructor(ProcessCameraProvider::class.java, arg(Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null)),
        )
    }
}

/** CameraX's recorder: a recording's output file gets the test's own clip, the path a recording takes. */
@Implements(PendingRecording::class)
class Recorder {
    /**
     * The PendingRecording being started; its private fields give the output options and the
     * recorder.
     */
    @RealObject
    lateinit var pending: PendingRecording

    @Implementation
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        // Read as FileOutputOptions so that its file can be written.
        val options = ReflectionHelpers.getField<FileOutputOptions>(pending, "outputOptions")
        // 4096 bytes counting 0 to 255 over and over, since toByte wraps; Stop reports the same
        // 4096 bytes.
        options.file.writeBytes(ByteArray(4096) { it.toByte() })
        // A Recording is built by reflection from the recorder, id 1, the options and two false
        // flags; no start event is sent.
        val rec = ReflectionHelpers.callConstructor(
            Recording::class.java, arg(androidx.camera.video.Recorder::class.java, ReflectionHelpers.getField(pending, "recorder")), arg(Long::class.javaPrimitiveType, 1L),
            arg(OutputOptions::class.java, options), arg(Boolean::class.javaPrimitiveType, false), arg(Boolean::class.javaPrimitiveType, false),
        )
        // Registered so Stop.stop can find the executor and listener that finalize this recording.
        Stop.running[rec] = executor to listener
        return rec
    }
}

/** A recording's stop: its finalize event goes to the recording's listener. */
@Implements(Recording::class)
class Stop {
    /**
     * The recording being stopped, and the key into running.
     */
    @RealObject
    lateinit var rec: Recording

    @Implementation
    fun stop() {
        // Removing the entry makes stop act once: a second stop, or a stop on a recording Recorder
        // did not start, returns at once.
        val (executor, listener) = running.remove(rec) ?: return
        ReflectionHelpers.callInstanceMethod<Unit>(ReflectionHelpers.getField(rec, "mCloseGuard"), "close")
        // Audio stats with every value zero.
        val audio = ReflectionHelpers.callStaticMethod<AudioStats>(AudioStats::class.java, "of", arg(Int::class.javaPrimitiveType, 0),
            arg(Throwable::class.java, null), arg(Double::class.javaPrimitiveType, 0.0), arg(Long::class.javaPrimitiveType, 0L))
        // Recording stats of 0 ns and 4096 bytes, the size Recorder wrote.
        val stats = ReflectionHelpers.callStaticMethod<RecordingStats>(RecordingStats::class.java, "of",
            arg(Long::class.javaPrimitiveType, 0L), arg(Long::class.javaPrimitiveType, 4096L), arg(AudioStats::class.java, audio))
        // The output results carry an empty Uri.
        val results = ReflectionHelpers.callStaticMethod<OutputResults>(OutputResults::class.java, "of", arg(Uri::class.java, Uri.EMPTY))
        // A finalize event built on the recording's own output options.
        val event = ReflectionHelpers.callStaticMethod<VideoRecordEvent>(VideoRecordEvent::class.java, "finalize",
            arg(OutputOptions::class.java, ReflectionHelpers.getField(rec, "mOutputOptions")),
            arg(RecordingStats::class.java, stats), arg(OutputResults::class.java, results))
        // The event reaches the listener through the executor the app passed to start.
        executor.execute { listener.accept(event) }
    }

    companion object {
        /**
         * Shared by Recorder and Stop and kept in the companion, so entries outlive the shadow
         * instances until each recording is stopped.
         */
        val running = mutableMapOf<Recording, Pair<Executor, Consumer<VideoRecordEvent>>>()
    }
}

/**
 * Casts the class so that ClassParameter.from takes any type with a nullable value; the reflective
 * calls above pass primitive types and nulls through it.
 */
@Suppress("UNCHECKED_CAST")
private fun arg(type: Class<*>?, value: Any?): ClassParameter<*> = ClassParameter.from(type as Class<Any?>, value)
