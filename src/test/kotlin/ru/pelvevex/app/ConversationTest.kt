/*
 * Exercises the open conversation screen as alice, with bob acting through his AuthApi. openChat
 * sets up the accounts and bob's messages before launch, opens bob's chat and sets the shared bob
 * and chatId, so it must run first in any test that uses them. Tests work the input bar, the
 * message and chat menus, the style panel and links, and check the result in what bob reads or in
 * alice's repository. Server checks go through serverSees, which lets work posted to the main
 * looper finish on every poll; without that, results waiting on the looper would never arrive. The
 * story overlay is reset after each test.
 */
package ru.pelvevex.app

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.click
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import ru.pelvevex.app.data.auth.Realtime
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.pelvevex.app.ui.screens.StoryOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import ru.pelvevex.app.data.auth.AuthApi
import ru.pelvevex.app.data.auth.CreateDirectRequest
import ru.pelvevex.app.data.auth.PinRequest
import ru.pelvevex.app.data.auth.ReactRequest
import ru.pelvevex.app.data.auth.SendMessageRequest
import java.time.LocalDate

/** The conversation's text jobs, from MainActivity against the stand-in; the peer "bob" acts through its API. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
class ConversationTest : AppTest() {
    /**
     * Set by openChat; the helpers that use it throw UninitializedPropertyAccessException before
     * that.
     */
    private lateinit var bob: AuthApi
    /**
     * Stays 0 until openChat creates the direct chat.
     */
    private var chatId = 0L

    /** bob writes [first] to me (alice; carol is signed up too), the app starts and opens the chat with bob. */
    private fun openChat(vararg first: String) {
        // alice signs up last, so the app starts in her session; carol exists for the tests that
        // forward, link or invite.
        signUp("bob"); signUp("carol"); signUp("alice")
        bob = peer("bob")
        runBlocking {
            chatId = bob.createDirect(CreateDirectRequest("alice")).body()!!.chatId
            // Sent in order, so the last string is the newest message in the chat.
            first.forEach { bob.sendMessage(chatId, SendMessageRequest(body = it)) }
        }
        launch()
        openBob()
        // the chat's own input bar, so that the texts are not matched in the list's previews
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.qs_format)).fetchSemanticsNodes().isNotEmpty() }
        // With no argument there is nothing to wait for, as in the invite-card test, which opens
        // an empty chat.
        first.lastOrNull()?.let { waitFor(it) }
    }

    /** The story overlay is process-wide: the next test starts without it. */
    @After fun closeStory() = StoryOverlay.hide()

    /** From home: the chats tab, then the chat with bob. */
    private fun openBob() {
        waitFor(str(R.string.tab_chats)); tap(str(R.string.tab_chats))
        waitFor("BOB")
        // The first BOB node is the chat row in the list.
        compose.onAllNodesWithText("BOB")[0].performClick()
    }

    /** Clicks the visible control that shows [text] (menus and bars do not scroll). */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    /** Waits for the server side [cond]; the main looper runs meanwhile, where the view models resume after their calls. */
    private fun serverSees(cond: suspend () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { cond() } }

    /**
     * Reads the chat as bob sees it, so a pass means the server stored the change, e.g. bobSees {
     * it.isEmpty() } after clearing for everyone.
     */
    private fun bobSees(pred: (List<ru.pelvevex.app.data.auth.MessageDto>) -> Boolean) =
        serverSees { bob.getMessages(chatId).body()!!.messages.let(pred) }

    private fun sendText(text: String) {
        // onNode needs exactly one text field on screen, so this fails while a second field such
        // as the link address is open.
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription(str(R.string.action_send)).performClick()
    }

    /** A tap on a message opens its menu (a long press starts selecting). */
    private fun menuOf(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    @Test
    fun historyShowsAndStaysOffline() {
        // The history loaded online is kept: after the server stops, reopening the chat still
        // shows bob's message.
        openChat("hello from bob")
        compose.onNodeWithContentDescription(str(R.string.action_back)).performClick()
        // Back is done once the format button is gone, which means the chat screen has closed.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(str(R.string.qs_format)).fetchSemanticsNodes().isEmpty() }
        // From here on only what the app already holds can show bob's message.
        stub.shutdown()
        compose.onAllNodesWithText("BOB")[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(str(R.string.qs_format)).fetchSemanticsNodes().isNotEmpty() }
        waitFor("hello from bob")
    }

    @Test
    fun sendReachesThePeerAndEmptyIsNotSent() {
        openChat("hi")
        // Sending with an empty field first; the count of 2 afterwards shows that nothing was
        // sent.
        compose.onNodeWithContentDescription(str(R.string.action_send)).performClick()
        sendText("hello bob")
        bobSees { l -> l.any { it.body == "hello bob" } }
        assertEquals(2, runBlocking { bob.getMessages(chatId).body()!!.messages.size })
    }

    @Test
    fun boldTextShowsFormattedInTheBubble() {
        openChat("hi")
        compose.onNodeWithContentDescription(str(R.string.qs_format)).performClick()
        compose.onNodeWithContentDescription(str(R.string.qs_bold)).performClick()
        tap(str(R.string.action_done))
        sendText("loud")
        // Bold wraps the text in <b> tags in what bob gets, while the bubble below shows it
        // without them.
        bobSees { l -> l.any { it.body == "<b>loud</b>" } }
        waitFor("loud")
        compose.onAllNodesWithText("<b>", substring = true).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    /** The style panel: a colour from the hue strip and the SV square, a font, a size, an alignment, then a preset on the next word. */
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @Test
    fun stylePanelFormatsWhatThePeerGets() {
        openChat("hi")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("hello world")
        // Selects "hello" (0 to 5), so the colour, font, size and alignment apply to that word.
        field.performTextInputSelection(TextRange(0, 5))
        compose.onNodeWithContentDescription(str(R.string.qs_format)).performClick()
        compose.onNodeWithContentDescription(str(R.string.qs_text_color)).performClick()
        // Clicks a third of the way along the hue strip.
        compose.onNodeWithContentDescription(str(R.string.qs_color)).performTouchInput { click(percentOffset(1f / 3, 0.5f)) }
        // Near the top-right corner of the square, where saturation and value are close to full.
        compose.onNodeWithContentDescription(str(R.string.qs_custom_color)).performTouchInput { click(percentOffset(0.98f, 0.04f)) }
        // Reads the hex text the panel shows and strips the #; chunked(2) splits it into r, g and
        // b, e.g. "00f805" gives 0, 248 and 5.
        val hex = compose.onNode(hasText("#", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text][0].text.removePrefix("#")
        hex.chunked(2).map { it.toInt(16) }.let { (r, g, b) -> assertTrue(hex, r < 16 && g > 240 && b < 16) } // a third along the hue strip, near full saturation and value: green
        tap(str(R.string.qs_apply))
        // "Ff" opens the font list; the body then holds the font name in lower case.
        tap("Ff"); tap("Montserrat")
        // Size 24 is sent as size=xl.
        compose.onNodeWithContentDescription(str(R.string.qs_text_size)).performClick(); tap("24")
        compose.onNodeWithContentDescription(str(R.string.qs_align)).performClick()
        compose.onNodeWithContentDescription(str(R.string.qs_align_center)).performClick()
        // Selects "world" (6 to 11) for the Important preset, which the body carries as
        // color=ff4d4d.
        field.performTextInputSelection(TextRange(6, 11))
        compose.onNodeWithContentDescription(str(R.string.qs_presets)).performClick()
        tap(str(R.string.qs_style_important))
        tap(str(R.string.action_done))
        compose.onNodeWithContentDescription(str(R.string.action_send)).performClick()
        // Each tag only has to appear somewhere in one body; their order and nesting are not
        // checked.
        bobSees { l -> l.any { m -> listOf("<align=center>", "<color=$hex>", "<font=montserrat>", "<size=xl>", "<color=ff4d4d>").all { it in m.body } } }
    }

    /** A numbered list ends with its message: the next text arrives plain. */
    @Test
    fun theMessageAfterAListArrivesPlain() {
        openChat("hi")
        compose.onNodeWithContentDescription(str(R.string.qs_format)).performClick()
        // The numbered list wraps the sent text in a list=number tag.
        compose.onNodeWithContentDescription(str(R.string.qs_list_number)).performClick()
        tap(str(R.string.action_done))
        sendText("one")
        bobSees { l -> l.any { it.body == "<list=number>one</list>" } }
        sendText("two")
        // The last body is plain "two", so the list mode ended with the first message.
        bobSees { l -> l.last().body == "two" }
    }

    /** The link flyout links the word selected when it opened, though the address field takes the focus. */
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @Test
    fun theLinkLandsOnTheSelectedWord() {
        openChat("hi")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("see docs")
        // Selects "docs" (4 to 8) before the flyout opens.
        field.performTextInputSelection(TextRange(4, 8))
        compose.onNodeWithContentDescription(str(R.string.qs_format)).performClick()
        compose.onNodeWithContentDescription(str(R.string.qs_link)).performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("example.org")
        tap(str(R.string.qs_apply))
        tap(str(R.string.action_done))
        compose.onNodeWithContentDescription(str(R.string.action_send)).performClick()
        // The whole body must match, so only the selected word is inside the anchor.
        bobSees { l -> l.last().body == "see <a href=\"https://example.org\">docs</a>" }
    }

    @Test
    fun editOwnMessage() {
        openChat("hi")
        sendText("tpyo")
        // Waiting for bob's copy too means the message has a server id before it is edited.
        waitFor("tpyo"); bobSees { l -> l.any { it.body == "tpyo" } }
        menuOf("tpyo"); tap(str(R.string.action_edit))
        // Edit puts the old text back in the field, so the appended x gives "tpyox", and the
        // server marks the message edited.
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).apply { performTextInput("x") }
        compose.onNodeWithContentDescription(str(R.string.action_send)).performClick()
        bobSees { l -> l.any { it.body == "tpyox" && it.edited } }
    }

    @Test
    fun deleteSeveralForEveryone() {
        openChat("one", "two", "three")
        // Select starts selecting with "one"; clicking "two" adds it, and the bar then counts 2.
        menuOf("one"); tap(str(R.string.action_select))
        compose.onAllNodesWithText("two")[0].performClick()
        waitFor(str(R.string.selected_count, 2))
        compose.onNodeWithContentDescription(str(R.string.action_delete)).performClick()
        tap(str(R.string.clear_for_all))
        // Deleting for everyone leaves bob with only "three".
        bobSees { l -> l.map { it.body } == listOf("three") }
    }

    @Test
    fun deleteForMeLeavesThePeersCopy() {
        openChat("keep", "gone here")
        menuOf("gone here"); tap(str(R.string.action_delete))
        tap(str(R.string.clear_for_me))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("gone here").fetchSemanticsNodes().isEmpty() }
        // alice's history loses the message, while bob still has both in order.
        serverSees { (AuthRepository(ctx).getMessages(chatId) as ApiResult.Ok).data.messages.map { it.body } == listOf("keep") }
        assertEquals(listOf("keep", "gone here"), runBlocking { bob.getMessages(chatId).body()!!.messages.map { it.body } })
    }

    @Test
    fun reactAndSeeThePeersReaction() {
        openChat("nice")
        // Index 0 is bob's only message.
        val id = runBlocking { bob.getMessages(chatId).body()!!.messages[0].id }
        // bob first: a live reaction arriving while the app's own reaction call is in flight would be overwritten by its answer
        runBlocking { bob.reactMessage(chatId, id, ReactRequest("🔥")) }
        // The reaction chip shows the emoji and its count.
        waitFor("🔥 1")
        // The message menu offers the reaction emojis directly.
        menuOf("nice"); tap("👍")
        // The emoji list may be null, hence orEmpty.
        bobSees { l -> l[0].reactions.orEmpty().any { it.emoji == "👍" } }
    }

    @Test
    fun pinListUnpinsOneAndAll() {
        openChat("a1", "b2", "c3")
        // alice pins a1 from the UI; bob pins b2 and c3 through his API.
        menuOf("a1"); tap(str(R.string.action_pin))
        runBlocking { bob.getMessages(chatId).body()!!.messages.drop(1).forEach { bob.pinMessage(chatId, PinRequest(it.id)) } }
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        // The pin list opens from the chat's menu.
        tap(str(R.string.pin_list_title))
        // bob's pins come into the list: b2 is its bubble and its row
        compose.waitUntil(15_000) { compose.onAllNodesWithText("b2").fetchSemanticsNodes().size == 2 }
        // in a direct chat either side takes off any pin, and the list follows at once
        compose.onAllNodesWithText("b2").onLast().performClick()
        tap(str(R.string.action_unpin))
        // Back to one b2 node, the bubble, once its row has left the list.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("b2").fetchSemanticsNodes().size == 1 }
        // The unpin reached the server, and a1 and c3 stay pinned in order.
        serverSees { bob.getPinned(chatId).body()!!.messages.map { it.body } == listOf("a1", "c3") }
        tap(str(R.string.pin_unpin_all_action))
        // Unpinning all leaves the list showing its empty text.
        waitFor(str(R.string.pin_none_members))
        serverSees { bob.getPinned(chatId).body()!!.messages.isEmpty() }
    }

    @Test
    fun peerTypingReadAndPresenceShow() {
        val connected = CompletableDeferred<Unit>()
        // Dispatchers.Unconfined runs the collector at once until it suspends, so it waits on
        // Realtime.connected before openChat starts the app's socket.
        GlobalScope.launch(Dispatchers.Unconfined) { Realtime.connected.first(); connected.complete(Unit) }
        openChat("hi")
        compose.waitUntil(10_000) { connected.isCompleted } // the app's socket is open before bob's comes
        // Logs bob in again for an access token to open a socket of his own.
        val token = runBlocking { bob.login(ru.pelvevex.app.data.auth.LoginRequest("bob", PASSWORD)).body()!!.accessToken!! }
        // An open socket for bob makes him show as online to alice.
        val ws = okhttp3.OkHttpClient().newWebSocket(okhttp3.Request.Builder().url(stub.wsUrl + "?token=" + token).build(), object : okhttp3.WebSocketListener() {})
        waitFor(str(R.string.status_online))
        // A raw typing event for the chat, which the app shows as the typing text.
        ws.send("""{"type":"typing","toChatId":$chatId,"action":"text"}""")
        waitFor(str(R.string.typing_text))
        sendText("ping")
        bobSees { l -> l.any { it.body == "ping" } }
        // the bubble has the server's answer (sent, no longer pending) before bob reads it
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("ping") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodesWithText(" ✓").fetchSemanticsNodes().isNotEmpty() }
        // Reading the chat as bob turns the single tick into a double tick.
        runBlocking { bob.readChat(chatId) }
        waitFor("✓✓")
        // Closing with code 1000, a normal close.
        ws.close(1000, null)
    }

    @Test
    fun clearHistory() {
        openChat("old")
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        // Clearing for everyone empties the chat on bob's side too.
        tap(str(R.string.chat_menu_clear_chat)); tap(str(R.string.clear_for_all))
        bobSees { it.isEmpty() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("old").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun muteAndUnmute() {
        openChat("hi")
        val repo = AuthRepository(ctx)
        // Reads the mute flag from alice's chat list on the server; serverSees polls it.
        fun muted() = (runBlocking { repo.getChats() } as ApiResult.Ok).data.first { it.chatId == chatId }.muted
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_sound_off)); tap(str(R.string.mute_forever_short))
        serverSees { muted() }
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_sound_on))
        serverSees { !muted() }
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        // After unmuting, the menu offers sound off again.
        waitFor(str(R.string.action_sound_off))
    }

    @Test
    fun blockThePeer() {
        openChat("spam")
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_block))
        // The send is retried on every poll, so messages may land before the block reaches the
        // server; the check passes once one is refused.
        serverSees { bob.sendMessage(chatId, SendMessageRequest(body = "more")).isSuccessful.not() }
    }

    @Test
    fun joinThroughAnInviteCard() {
        // No messages yet, so bob's invite is the only one in the chat.
        openChat()
        val gid = runBlocking { peer("carol").createGroup(ru.pelvevex.app.data.auth.CreateGroupRequest("Club", emptyList())).body()!!.chatId }
        // bob sends the invite address as plain text; the chat shows it as a card with the group's
        // title.
        runBlocking { bob.sendMessage(chatId, SendMessageRequest(body = peer("carol").getInvite(gid).body()!!.url!!)) }
        waitFor("Club")
        tap(str(R.string.action_join))
        val carol = peer("carol")
        // Two members: carol, who made the group, and alice after joining.
        serverSees { carol.getMembers(gid).body()!!.members.size == 2 }
    }

    @Test
    fun forwardToAnotherChat() {
        openChat("pass it on")
        menuOf("pass it on"); tap(str(R.string.action_forward))
        waitFor(str(R.string.forward_to))
        // Types into the forward dialog's search to find carol.
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("carol")
        // @carol appears in the results; the CAROL row picks her as the target.
        waitFor("@carol"); compose.onAllNodesWithText("CAROL")[0].performClick()
        val carol = peer("carol")
        serverSees {
            // carol had no chats before, so her first chat is the one with alice; a forwarded copy
            // carries a sender name.
            carol.getChats("").body()!!.chats.firstOrNull()?.let { carol.getMessages(it.chatId).body()!!.messages }
                ?.any { it.body == "pass it on" && !it.forwardedFromName.isNullOrBlank() } == true
        }
    }

    @Test
    fun deleteTheChat() {
        openChat("bye")
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_delete_chat)); tap(str(R.string.action_delete))
        val me = peer("alice")
        // Deleting clears alice's chat list on the server.
        serverSees { me.getChats("").body()!!.chats.isEmpty() }
    }

    @Test
    fun userLinkCardOpensTheUserPage() {
        // A message holding only a handle shows a user card named CAROL; its profile button opens
        // her page with a follow action.
        openChat("@carol")
        waitFor("CAROL")
        tap(str(R.string.profile_title))
        waitFor(str(R.string.action_follow))
    }

    @Test
    fun storyBubbleOpensTheStory() {
        // A 4×4 RGB image encoded as PNG in memory, uploaded as a photo story.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, 1), "png", it) }.toByteArray()
        fun part(v: String) = v.toRequestBody("text/plain".toMediaType())
        signUp("bob"); signUp("carol"); signUp("alice")
        val sid = runBlocking {
            peer("alice").createStory(MultipartBody.Part.createFormData("file", "s.png", png.toRequestBody("image/png".toMediaType())),
                part("photo"), part("4"), part("4"), part("0"), part("")).body()!!.storyId
        }
        // bob's reply to alice's story shows in their chat with a preview of it.
        runBlocking { peer("bob").replyToStory(sid, mapOf("text" to "cool story")) }
        launch(); openBob()
        waitFor("cool story")
        // the story preview: the tappable node beside the caption that holds no text of its own
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("cool story")), useUnmergedTree = true)
            .let { n -> n[n.fetchSemanticsNodes().indexOfFirst { it.children.isEmpty() }] }.performClick()
        // The overlay opens on that story.
        compose.waitUntil(5_000) { StoryOverlay.isOpen && StoryOverlay.startStoryId == sid }
    }

    @Test
    fun replyQuotesTheMessage() {
        openChat("question?")
        menuOf("question?"); tap(str(R.string.action_reply))
        sendText("answer")
        // The reply's replyTo must equal the id of the quoted message.
        bobSees { l -> l.any { it.body == "answer" && it.replyTo == l.first { q -> q.body == "question?" }.id } }
    }

    @Test
    fun searchAWordAndJumpToADate() {
        // Thirty messages with "needle first" oldest, so it is out of view when the chat opens, as
        // the next assertion checks.
        openChat(*Array(30) { if (it == 0) "needle first" else "filler $it" })
        assertTrue(compose.onAllNodesWithText("needle first").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_search))
        // The search field is found by its hint, because the input bar's field is on screen too.
        compose.onNode(hasSetTextAction() and hasText(str(R.string.search_in_chat_hint))).performTextInput("needle")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("needle first").fetchSemanticsNodes().isNotEmpty() }
        // Clicking the result scrolls the chat to that message.
        compose.onAllNodesWithText("needle first")[0].performClick()
        waitFor("needle first")
        compose.onAllNodesWithText("needle first")[0].assertIsDisplayed()
        // Scrolling to index 0 takes the list away from the oldest message again.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(0)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("needle first").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_search))
        compose.onNodeWithContentDescription(str(R.string.action_calendar)).performClick()
        // The calendar's days are described by LocalDate.toString(); every message was sent today.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(java.time.LocalDate.now().toString()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(java.time.LocalDate.now().toString()).performClick()
        // Picking today brings back the first message of the day, the needle.
        waitFor("needle first")
    }

    @Test
    fun tapOnAQuoteJumpsToTheQuotedMessage() {
        openChat(*Array(30) { if (it == 0) "origin" else "filler $it" })
        // bob replies to the oldest message.
        runBlocking { bob.sendMessage(chatId, SendMessageRequest(body = "see above", replyTo = bob.getMessages(chatId).body()!!.messages.first().id)) }
        waitFor("see above")
        // "filler 1", right after the origin, is out of view.
        assertTrue(compose.onAllNodesWithText("filler 1").fetchSemanticsNodes().isEmpty())
        // the quote in bob's answer shows the quoted text
        compose.onAllNodesWithText("origin")[0].performClick()
        // Tapping the quote scrolls the chat back to the origin, so its neighbour shows.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("filler 1").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRefusedTextStaysAsAFailedBubbleAndIsResent() {
        openChat("hi")
        // With alice blocked by bob, her send is refused and the bubble stays marked as not sent.
        runBlocking { bob.block("alice") }
        sendText("are you there")
        waitFor(str(R.string.msg_not_sent))
        runBlocking { bob.unblock("alice") }
        // The failed bubble's menu offers sending it again.
        menuOf("are you there"); tap(str(R.string.action_send))
        // bob has exactly one copy, so the refused attempt left nothing on the server.
        bobSees { l -> l.map { it.body } == listOf("hi", "are you there") }
        // The not-sent mark goes away once the resend succeeds.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(str(R.string.msg_not_sent)).fetchSemanticsNodes().isEmpty() }
    }
}
