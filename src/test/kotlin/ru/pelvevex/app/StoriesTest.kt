/*
 * Exercises publishing, viewing, likes and replies, drafts, close friends, the colour palette and
 * highlights. It drives StoryOverlay and MainActivity's Compose UI while other users act through
 * peer API clients. A story comes either from shoot(), which writes a JPEG and opens the composer
 * directly, or from story(), which uploads one for any user through the API. Many tests hold the
 * Compose clock so the viewer's timer cannot move on by itself; until() then steps one frame per
 * poll, and node() and its wrappers wait through until(). Results are confirmed on the server or
 * on StoryOverlay's own state.
 */
package ru.pelvevex.app

import ru.pelvevex.app.ui.components.QPalettePrefs
import ru.pelvevex.app.ui.components.QPALETTE_PRESETS
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasParent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.swipe
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows
import android.provider.MediaStore
import android.os.Looper
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.ui.qstory.StoryDraft
import ru.pelvevex.app.ui.screens.StoryOverlay
import java.io.ByteArrayOutputStream
import java.io.File

/** Stories and highlights, from MainActivity against the backend stand-in. */
class StoriesTest : AppTest() {
    /** StoryOverlay is a process-wide object: each test starts with every overlay closed. */
    @Before
    fun closeOverlays() = StoryOverlay.run { hide(); closeComposer(); closeCamera(); closeCloseFriends(); closeEditor() }

    /**
     * Fills a 360x640 bitmap with one colour and encodes it as JPEG at quality 90; the same bytes
     * serve captures and API uploads.
     */
    private fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** A photo as the story camera leaves it: a JPEG in the cache, handed on as QStoryCamera's onCaptured does. */
    private fun shoot(color: Int = android.graphics.Color.RED) {
        // nanoTime in the name keeps each capture's file distinct within a run.
        val f = File(ctx.cacheDir, "story_${System.nanoTime()}.jpg").apply { writeBytes(jpeg(color)) }
        // The clock stays held from here on, so later waits advance frames by hand through until.
        compose.mainClock.autoAdvance = false
        // Opens the composer on the file's URI from the UI thread, as StoryOverlay state changes
        // are made there.
        compose.runOnUiThread { StoryOverlay.compose(Uri.fromFile(f), false) }
        see("1/8")
    }

    /** [vid] publishes a photo story through the API; returns its id. */
    private fun story(vid: String, closeFriends: Boolean = false): Long = runBlocking {
        // Wraps a plain text form field for the multipart upload.
        fun t(s: String) = s.toRequestBody("text/plain".toMediaType())
        val file = MultipartBody.Part.createFormData("file", "s.jpg", jpeg(android.graphics.Color.BLUE).toRequestBody("image/jpeg".toMediaType()))
        // The width and height fields match the JPEG's 360x640, and the last field chooses
        // close_friends or all. The !! fails the test if the upload returns no body.
        peer(vid).createStory(file, t("photo"), t("360"), t("640"), t("0"), t(if (closeFriends) "close_friends" else "all")).body()!!.storyId
    }

    /** Waits for [cond]; with the clock held (the viewer's 5 s timer, the composer's spinners) each poll steps one frame. */
    private fun until(ms: Long, cond: () -> Boolean) =
        compose.waitUntil(ms) {
            // Runs pending main-looper work before each check, so callbacks posted to the main
            // thread get to run.
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            // Time moves one frame only when the condition is false and the clock is held; an
            // auto-advancing clock is left alone.
            cond().also { if (!it && !compose.mainClock.autoAdvance) compose.mainClock.advanceTimeByFrame() }
        }

    /** Waits for [m] to match and returns its last (topmost) node. */
    private fun node(m: SemanticsMatcher): SemanticsNodeInteraction {
        // With the clock held (the viewer's 5 s timer), each poll steps one frame.
        try { until(15_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() } }
        catch (e: Throwable) { compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEachIndexed { i, _ -> println(compose.onAllNodes(isRoot())[i].printToString()) }; throw e }
        return compose.onAllNodes(m).let { it[it.fetchSemanticsNodes().size - 1] }
    }
    /**
     * Looks up by content description among clickable nodes, so icon buttons are found.
     */
    private fun byDesc(d: String) = node(hasContentDescription(d) and hasClickAction())
    private fun tap(text: String) = node(hasText(text) and hasClickAction()).performClick()
    /** Clicks by the click action: an injected tap at the screen's top or bottom edge does not always reach the highlight editor's row. */
    private fun press(text: String) = node(hasText(text) and hasClickAction()).performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
    /**
     * Matches by substring, so text inside a longer label is found; the returned node can take
     * further actions such as a long click.
     */
    private fun see(text: String) = node(hasText(text, substring = true))
    private fun ui(block: () -> Unit) = compose.runOnUiThread(block)
    /**
     * Lists the authors in vid's story feed in the server's order.
     */
    private fun feedAuthors(vid: String) = runBlocking { peer(vid).storiesFeed().body()!!.authors.map { it.pelvevexId } }
    /**
     * Reads alice's own stories through the app's repository; the cast throws if the call fails.
     */
    private fun myStories() = runBlocking { (AuthRepository(ctx).userStories("alice") as ApiResult.Ok).data.stories }

    /**
     * Peers are signed up before alice, and home counts as ready once ALICE appears.
     */
    private fun start(vararg peers: String) {
        peers.forEach { signUp(it) }
        signUp("alice")
        launch()
        see("ALICE")
    }

    @Test
    fun publishPhotoWithTextAndDrawingReachesFollower() {
        start("bob")
        // bob follows alice so that her published story should enter his feed.
        runBlocking { peer("bob").follow("alice") }
        shoot()
        tap(str(R.string.tool_text_short))
        node(hasSetTextAction()).performTextInput("Hello story😀")
        // the emoji panel's backspace takes the whole emoji
        byDesc(str(R.string.cd_emoji)).performClick()
        byDesc(str(R.string.action_delete)).performClick()
        tap(str(R.string.action_done))
        // The text layer's description reads Hello story, so the whole emoji was removed and the
        // text was placed.
        node(hasContentDescription("Hello story"))
        byDesc(str(R.string.tool_brush)).performClick()
        // Draws one stroke across the canvas for the brush layer.
        compose.onRoot().performTouchInput { swipe(Offset(100f, 500f), Offset(500f, 700f), 300) }
        byDesc(str(R.string.action_done)).performClick()
        tap(str(R.string.story_publish))
        // Publishing counts as done once alice appears among the authors of bob's feed.
        until(30_000) { "alice" in feedAuthors("bob") }
        // The composer closes after publishing, which clears composerUri.
        until(10_000) { StoryOverlay.composerUri == null }
    }

    @Test
    fun closeFriendsStoryIsHiddenFromOthers() {
        start("bob", "carol")
        // Both bob and carol follow alice, but only bob is marked a close friend.
        runBlocking { peer("bob").follow("alice"); peer("carol").follow("alice"); AuthRepository(ctx).setCloseFriend("bob", true) }
        shoot()
        byDesc(str(R.string.story_close_friends)).performClick()
        tap(str(R.string.story_publish_close))
        until(30_000) { "alice" in feedAuthors("bob") }
        // carol follows alice too, so her missing entry comes from the close-friends audience, not
        // from a missing follow.
        assertTrue("alice" !in feedAuthors("carol"))
    }

    /**
     * Tells whether the current user has seen vid's only story; single() fails if there are none
     * or several.
     */
    private fun seen(vid: String) = runBlocking { (AuthRepository(ctx).userStories(vid) as ApiResult.Ok).data.stories.single().seen }

    @Test
    fun viewerOpenedFromTheFeedMovesToTheNextAuthor() {
        signUp("bob"); signUp("carol"); signUp("alice")
        runBlocking { peer("alice").follow("bob"); peer("alice").follow("carol") }
        story("bob"); story("carol")
        // Takes the feed's first two authors in its order, so the test does not assume which of
        // bob and carol comes first.
        val (first, second) = feedAuthors("alice")
        launch()
        // the feed row's first author; a tap on the right past its only story goes on to the next author
        compose.mainClock.autoAdvance = false
        tap(first.uppercase())
        // Opening the first author must mark that story seen on the server.
        until(15_000) { seen(first) }
        // A click at 90% of the width and half the height is a tap on the right side.
        compose.onRoot().performTouchInput { click(Offset(width * 0.9f, height * 0.5f)) }
        until(15_000) { seen(second) }
    }

    @Test
    fun releaseAfterAHoldResumesTheSameStory() {
        start("bob")
        story("bob")
        compose.mainClock.autoAdvance = false
        // Opens the viewer on bob's stories from the UI thread.
        ui { StoryOverlay.show("bob") }
        see("BOB")
        // one story, no queue: a tap closes the viewer, lifting the finger after a hold does not
        compose.onRoot().performTouchInput { longClick(Offset(width * 0.9f, height * 0.5f)) }
        // After the long press, 500 ms of held clock pass and the viewer must still be open.
        compose.mainClock.advanceTimeBy(500)
        assertTrue(StoryOverlay.isOpen)
        compose.onRoot().performTouchInput { click(Offset(width * 0.9f, height * 0.5f)) }
        until(10_000) { !StoryOverlay.isOpen }
    }

    @Test
    fun likeAndReplyReachTheAuthor() {
        start("bob")
        val id = story("bob")
        compose.mainClock.autoAdvance = false
        ui { StoryOverlay.show("bob") }
        see("BOB")
        byDesc(str(R.string.action_like)).performClick()
        // The like is checked as bob sees it: his single story's likesCount must become 1.
        until(10_000) { runBlocking { peer("bob").userStories("bob").body()!!.stories.single().likesCount } == 1 }
        node(hasSetTextAction()).performTextInput("Nice!")
        byDesc(str(R.string.action_send)).performClick()
        until(10_000) {
            runBlocking {
                val bob = peer("bob")
                // Returns false while bob has no chat with alice yet, so the polling goes on.
                val chat = bob.getChats("").body()!!.chats.firstOrNull { it.peerPelvevexId == "alice" } ?: return@runBlocking false
                // The reply counts once a message in that chat carries the story's id.
                bob.getMessages(chat.chatId).body()!!.messages.any { it.storyId == id }
            }
        }
    }

    @Test
    fun ownStoryShowsItsViewers() {
        start("bob")
        // Here the story is alice's own, and bob's view is recorded through the API before the
        // viewer opens.
        val id = story("alice")
        runBlocking { peer("bob").markStoryViewed(id) }
        compose.mainClock.autoAdvance = false
        ui { StoryOverlay.show("alice") }
        byDesc(str(R.string.story_viewers)).performClick()
        see(str(R.string.story_viewers_title))
        see("BOB")
    }

    @Test
    fun draftIsSavedAndContinued() {
        start()
        shoot()
        byDesc(str(R.string.action_close)).performClick()
        // Closing the composer asks whether to keep the work; saving writes a draft and closes the
        // composer.
        tap(str(R.string.action_save))
        until(10_000) { StoryOverlay.composerUri == null }
        assertTrue(StoryDraft.exists(ctx))
        // Opening the camera while a draft exists offers to continue it first.
        ui { StoryOverlay.openCamera() }
        see(str(R.string.draft_continue_title))
        tap(str(R.string.action_continue))
        see("1/8")
        // composerFromDraft must be set, showing the composer was restored from the draft rather
        // than a new capture.
        assertTrue(StoryOverlay.composerFromDraft)
    }

    @Test
    fun composedStoryIsSavedToTheGallery() {
        start()
        shoot()
        byDesc(str(R.string.action_save)).performClick()
        until(10_000) {
            // Robolectric's shadow content resolver records inserts; the saved image is recognized
            // by a display name starting with PelveVex_.
            Shadows.shadowOf(ctx.contentResolver).insertStatements.any { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME)?.startsWith("PelveVex_") == true }
        }
    }

    @Test
    fun ownStoryIsDeleted() {
        start()
        story("alice")
        compose.mainClock.autoAdvance = false
        ui { StoryOverlay.show("alice") }
        // Delete lives in the viewer's actions menu and is confirmed in a dialog whose button has
        // the same label.
        byDesc(str(R.string.story_viewer_actions)).performClick()
        tap(str(R.string.action_delete))
        see(str(R.string.story_delete_title))
        tap(str(R.string.action_delete))
        until(10_000) { myStories().isEmpty() }
    }

    @Test
    fun closeFriendsListIsManaged() {
        start("bob")
        runBlocking { peer("alice").follow("bob") }
        ui { StoryOverlay.openCloseFriends() }
        see("@bob")
        // Clicking bob's row adds him, and the server's close friends list must then be exactly
        // bob.
        node(hasText("@bob", substring = true) and hasClickAction()).performClick()
        until(10_000) { runBlocking { (AuthRepository(ctx).closeFriends() as ApiResult.Ok).data.map { it.pelvevexId } } == listOf("bob") }
    }

    @Test
    fun pickedTextColourJoinsTheRecentColours() {
        start()
        shoot()
        tap(str(R.string.tool_text_short))
        node(hasSetTextAction()).performTextInput("Colour")
        // Collects the ids of lists that can scroll to an index. The set taken before the colour
        // tool opens lets the palette's list be found by difference.
        fun lists() = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().map { it.id }.toSet()
        val before = lists()
        byDesc(str(R.string.qs_color)).performClick()
        // the palette's presets: the one horizontal list that the colour tool brings
        until(5_000) { (lists() - before).isNotEmpty() }
        val palette = (lists() - before).first()
        // The clickable children of that palette list are the presets; index 1 is the second
        // preset.
        val presets = compose.onAllNodes(hasClickAction() and hasParent(SemanticsMatcher("palette") { it.id == palette }))
        presets[1].performClick()
        // Picking the preset must put QPALETTE_PRESETS[1] first among the recent colours kept by
        // QPalettePrefs.
        until(5_000) { QPalettePrefs.recents(ctx).firstOrNull() == QPALETTE_PRESETS[1] }
        // the "+" before the presets opens the full editor with the recent colours
        val row = compose.onAllNodes(SemanticsMatcher("palette") { it.id == palette }).fetchSemanticsNodes().single().boundsInRoot
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("the plus") { n ->
            n.boundsInRoot.let { it.right <= row.left && it.center.y in row.top..row.bottom }
        })[0].performClick()
        see(str(R.string.qpalette_recent))
        // Exactly one item must sit in the list beside the recent label, the single colour picked
        // above.
        until(5_000) { compose.onAllNodes(hasParent(hasScrollToIndexAction() and hasAnySibling(hasText(str(R.string.qpalette_recent))))).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun renamingAHighlightKeepsItsCover() {
        signUp("alice")
        story("alice"); story("alice")
        val repo = AuthRepository(ctx)
        val ids = myStories().map { it.id }
        // Creates the highlight from both stories and makes the second the cover, so a rename that
        // kept coverUrl unchanged can be checked.
        runBlocking { repo.setHighlightCover((repo.createHighlight("Trips", ids) as ApiResult.Ok).data, ids[1]) }
        fun highlight() = runBlocking { (repo.highlights("alice") as ApiResult.Ok).data.single() }
        val cover = highlight().coverUrl
        launch()
        // A long press on the highlight in the profile opens its editor.
        see("Trips").performTouchInput { longClick() }
        // renamed once the editor has loaded the highlight's stories (the load sets the title)
        until(10_000) { compose.onAllNodes(hasContentDescription(str(R.string.media_remove)) and hasClickAction()).fetchSemanticsNodes().size == 2 }
        // Replaces the whole title text, not just appending to it.
        node(hasSetTextAction()).performTextReplacement("Summer")
        press(str(R.string.action_done))
        // The editor clears StoryOverlay.editor once it closes after Done.
        until(10_000) { StoryOverlay.editor == null }
        // Title and cover are both read back from the server.
        assertTrue(highlight().let { it.title == "Summer" && it.coverUrl == cover })
    }

    @Test
    fun highlightIsCreatedEditedAndDeleted() {
        start()
        story("alice"); story("alice")
        // Created from the viewer with the first story.
        compose.mainClock.autoAdvance = false
        ui { StoryOverlay.show("alice") }
        // The viewer's actions menu leads to add-to-highlight, where a new highlight is created
        // with the story on screen.
        byDesc(str(R.string.story_viewer_actions)).performClick()
        tap(str(R.string.story_add_to_highlight))
        byDesc(str(R.string.highlight_create)).performClick()
        node(hasSetTextAction()).performTextInput("Trips")
        tap(str(R.string.action_create))
        val repo = AuthRepository(ctx)
        fun highlights() = runBlocking { (repo.highlights("alice") as ApiResult.Ok).data }
        until(10_000) { highlights().size == 1 }
        // The highlight's id is taken once exactly one exists.
        val hid = highlights().single().id
        // The second story joins through the API (the viewer's add path is the one used above).
        runBlocking { repo.addToHighlight(hid, listOf(myStories().last().id)) }
        fun items() = runBlocking { (repo.highlightStories(hid) as ApiResult.Ok).data.stories.map { it.id } }
        until(10_000) { items().size == 2 }
        ui { StoryOverlay.hide() }
        // the viewer's timer is gone: the clock runs again; the profile's highlight opens the editor on a long press
        compose.mainClock.autoAdvance = true
        see("Trips").performTouchInput { longClick() }
        // Edit: rename, make the second story the cover, remove the first.
        see(str(R.string.highlight_cover))
        val remove = hasContentDescription(str(R.string.media_remove))
        // the editor's stories load into tiles, each holding its remove button (the load sets the title
        // too, so it is renamed after): the second tile becomes the cover
        until(10_000) { compose.onAllNodes(remove and hasClickAction()).fetchSemanticsNodes().size == 2 }
        node(hasSetTextAction()).performTextReplacement("Summer")
        // Clickable nodes that are not remove buttons but contain one are the tiles; index 1, the
        // second tile, becomes the cover.
        compose.onAllNodes(hasClickAction() and !remove and hasAnyDescendant(remove))[1].performClick()
        // Removing the first tile must reach the server before Done is pressed, as the following
        // wait on items shows.
        compose.onAllNodes(remove and hasClickAction())[0].performClick()
        until(10_000) { items().size == 1 }
        press(str(R.string.action_done))
        // Done saves the new title, checked on the server.
        until(10_000) { highlights().single().let { it.title == "Summer" } }
        until(10_000) { StoryOverlay.editor == null }
        see("Summer").performTouchInput { longClick() }
        see(str(R.string.highlight_cover))
        // Delete is pressed through the click action, then confirmed in the dialog; the highlight
        // list must end empty.
        press(str(R.string.highlight_delete))
        tap(str(R.string.action_delete))
        until(10_000) { highlights().isEmpty() }
    }
}
