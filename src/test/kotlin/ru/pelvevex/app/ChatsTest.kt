/*
 * Exercises the chats and groups tabs of MainActivity as alice. start() fills her inbox through
 * the peers' APIs before launch. Each test then acts through long-press menus, dialogs, search
 * fields or drags, and checks the server through AuthRepository.getChats. The checks poll with
 * compose.waitUntil, because a menu action reaches the server only some time after the tap. Rows
 * are found by their upper-case names such as BOB, while server rows are matched by peerPelvevexId
 * in lower case.
 */
package ru.pelvevex.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.CreateDirectRequest
import ru.pelvevex.app.data.auth.CreateGroupRequest
import ru.pelvevex.app.data.auth.SendMessageRequest
import ru.pelvevex.app.data.auth.SetAliasRequest

/** The chats tab: list, search, catalog, pin, mute, delete, folders, drag, new message. */
class ChatsTest : AppTest() {
    /** bob writes alice twice, carol once and in the group "Garden Club"; then the app opens the chats tab. */
    private fun start() {
        runBlocking {
            // alice signs up last, so the app starts in her session.
            signUp("bob"); signUp("carol"); signUp("dave"); signUp("alice", "Alice")
            // Her user id makes her a member of the group carol creates below, so it shows in her
            // groups tab.
            val aliceId = peer("alice").me().body()!!.user!!.id
            val bob = peer("bob"); val carol = peer("carol")
            val b = bob.createDirect(CreateDirectRequest("alice")).body()!!.chatId
            // Two messages from bob give the unread count of 2 that the list test looks for.
            bob.sendMessage(b, SendMessageRequest(body = "first from bob")); bob.sendMessage(b, SendMessageRequest(body = "hi from bob"))
            carol.sendMessage(carol.createDirect(CreateDirectRequest("alice")).body()!!.chatId, SendMessageRequest(body = "hello from carol"))
            val g = carol.createGroup(CreateGroupRequest("Garden Club", listOf(aliceId))).body()!!.chatId
            carol.sendMessage(g, SendMessageRequest(body = "welcome all"))
        }
        launch()
        waitFor(str(R.string.tab_chats))
        tap(str(R.string.tab_chats))
        waitFor("hi from bob")
    }

    /**
     * Clicks the last of the clickable nodes with exactly this text; with one match that is the
     * node itself, and with none the index is -1 and the lookup throws.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    /**
     * Matches by substring and takes the first, so "BOB" also finds a row whose text only contains
     * it.
     */
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodesWithText(text, substring = true)[0]
    /**
     * A long press opens the row's menu; waiting for the item first keeps the tap from running
     * before the menu is drawn.
     */
    private fun menu(row: String, item: String) { node(row).performTouchInput { longClick() }; waitFor(item); tap(item) }
    /**
     * Passes once no node contains the text, for up to ten seconds.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    /**
     * The cast makes a failed call throw instead of returning an empty list.
     */
    private fun chats(): List<ChatSummaryDto> = runBlocking { (AuthRepository(ctx).getChats() as ApiResult.Ok).data }
    /**
     * first throws if alice has no chat with that peer, e.g. after the chat was deleted.
     */
    private fun chat(vid: String) = chats().first { it.peerPelvevexId == vid }
    private fun waitForDesc(desc: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }

    /** Long-press menu → move to folder → new folder named [name]. */
    private fun moveToNewFolder(row: String, name: String) {
        // The folder dialog's name field is index 1, because the list's search field at index 0
        // stays on screen below it.
        menu(row, str(R.string.action_move_to_folder))
        tap(str(R.string.folder_create_new))
        waitFor("OK")
        type(1, name)
        tap("OK")
        waitFor(name)
    }

    @Test
    @Config(qualifiers = "xhdpi") // robolectric#8460: a text field in a dialog never idles with a w/h qualifier
    fun listShowsChatsAndGroupsWithLastMessageAndUnread() {
        start()
        waitFor("BOB"); waitFor("CAROL"); waitFor("hello from carol")
        // The unread badge for bob's two messages; any node reading exactly "2" passes.
        assertTrue(compose.onAllNodesWithText("2").fetchSemanticsNodes().isNotEmpty())
        moveToNewFolder("BOB", "Friends")
        // The server gives bob's chat a folder id once the move is saved.
        compose.waitUntil(10_000) { chat("bob").folderId != null }
        tap(str(R.string.tab_groups))
        // Group previews put the sender's upper-case name before the text.
        waitFor("Garden Club"); waitFor("CAROL: welcome all")
    }

    @Test
    fun searchNarrowsTheListAndMayFindNothing() {
        start()
        // Field 0 is the list's search; "carol" filters bob's row out while hers stays.
        type(0, "carol")
        gone("hi from bob")
        waitFor("hello from carol")
        type(0, "nobody-here")
        // A query that matches nothing shows the empty-state title.
        waitFor(str(R.string.chats_empty_title))
    }

    @Test
    fun catalogFindsAGroupByNameAndAliasAndJoins() {
        runBlocking {
            // erin's group is made before start(), and alice is not a member, so only the catalog
            // search can find it.
            signUp("erin")
            val erin = peer("erin")
            val g = erin.createGroup(CreateGroupRequest("Chess Lovers", emptyList())).body()!!.chatId
            erin.setAlias(g, SetAliasRequest("chessfans"))
        }
        start()
        tap(str(R.string.tab_groups))
        waitFor("Garden Club")
        // The @ form looks the group up by the alias set above; the plain word then finds it by
        // title.
        type(0, "@chessfans")
        waitFor("Chess Lovers")
        type(0, "Chess")
        waitFor("Chess Lovers")
        tap("Chess Lovers")
        // The chat screen is open once its menu button shows; the assertion then checks that the
        // server lists the group among alice's.
        waitForDesc(str(R.string.cd_menu))
        assertTrue(runBlocking { (AuthRepository(ctx).getChatsAndFolders() as ApiResult.Ok).data.groups.any { it.title == "Chess Lovers" } })
    }

    @Test
    fun pinAndUnpin() {
        start()
        menu("BOB", str(R.string.action_pin))
        // The pinned flag is read from the server, not the screen.
        compose.waitUntil(10_000) { chat("bob").pinned }
        menu("BOB", str(R.string.action_unpin))
        compose.waitUntil(10_000) { !chat("bob").pinned }
    }

    @Test
    fun muteForADurationAndUnmute() {
        start()
        menu("BOB", str(R.string.action_sound_off))
        // The duration is picked from a second list that the first menu item opens.
        tap(str(R.string.mute_1h))
        compose.waitUntil(10_000) { chat("bob").muted }
        // mutedUntil is in epoch milliseconds, about an hour ahead; the check allows ten minutes
        // of slack, so anything later than now plus 50 minutes passes.
        assertTrue(chat("bob").mutedUntil > System.currentTimeMillis() + 50 * 60_000)
        menu("BOB", str(R.string.action_sound_on))
        // The first tap brings up a second control with the same label, and tap() picks the last
        // match, which is that new one.
        tap(str(R.string.action_sound_on))
        compose.waitUntil(10_000) { !chat("bob").muted }
    }

    @Test
    fun deleteAChat() {
        start()
        menu("BOB", str(R.string.action_delete_chat))
        // The menu item asks for confirmation, and this tap confirms the delete.
        tap(str(R.string.action_delete))
        gone("hi from bob")
        // The chat is gone on the server too, not only from the list.
        assertTrue(chats().none { it.peerPelvevexId == "bob" })
    }

    @Test
    @Config(qualifiers = "xhdpi") // robolectric#8460
    fun foldersCreateMoveRenameCollapseAndDelete() {
        start()
        moveToNewFolder("BOB", "Work")
        // a second chat into the existing folder
        menu("CAROL", str(R.string.action_move_to_folder))
        tap("Work")
        // Both ids must be set and equal, so carol landed in bob's folder and not in a new one.
        compose.waitUntil(10_000) { chat("carol").folderId != null && chat("carol").folderId == chat("bob").folderId }
        menu("Work", str(R.string.folder_rename_title))
        // The rename dialog's field is again index 1, above the list's search field.
        type(1, "Job"); tap("OK")
        waitFor("Job")
        // A click on the folder header collapses it and hides bob's row; the second click opens it
        // again.
        node("Job").performClick()
        gone("hi from bob")
        node("Job").performClick()
        waitFor("hi from bob")
        // Deleting only the folder keeps its chats, which return to the top level with a null
        // folderId.
        menu("Job", str(R.string.folder_delete))
        gone("Job")
        waitFor("hi from bob")
        assertEquals(null, chat("bob").folderId)
        moveToNewFolder("CAROL", "Trash")
        // This delete removes the chats too, so carol's chat is gone from the server while bob's
        // stays.
        menu("Trash", str(R.string.folder_delete_with_chats))
        gone("hello from carol")
        assertTrue(chats().none { it.peerPelvevexId == "carol" })
        waitFor("hi from bob")
    }

    @Test
    @Config(qualifiers = "xhdpi") // robolectric#8460
    fun folderMenuAddsTickedChats() {
        start()
        moveToNewFolder("BOB", "Work")
        menu("Work", str(R.string.folder_add_chats))
        // The folder menu lists chats to tick; ticking CAROL and adding puts her chat into Work
        // next to bob's.
        tap("CAROL")
        tap(str(R.string.action_add))
        compose.waitUntil(10_000) { chat("carol").folderId != null && chat("carol").folderId == chat("bob").folderId }
    }

    @Test
    fun reorderChatsByDrag() {
        start()
        waitFor("CAROL")
        // The top edge of a row's first text node in root pixels; a smaller value is higher on
        // screen.
        fun top(name: String) = compose.onAllNodesWithText(name)[0].fetchSemanticsNode().boundsInRoot.top
        // The start order is read off the screen instead of assumed, so the test works whichever
        // chat the list puts first.
        val (first, second) = if (top("CAROL") < top("BOB")) "carol" to "bob" else "bob" to "carol"
        // The handle beside a row; the row is lifted by a long press and dragged by [dy].
        fun drag(name: String, dy: Float) = compose.onAllNodesWithContentDescription(str(R.string.cd_drag)).let { all ->
            (0 until all.fetchSemanticsNodes().size).map { all[it] }.minBy { Math.abs(it.fetchSemanticsNode().boundsInRoot.center.y - top(name)) }
        }.performTouchInput { down(center); advanceEventTime(1_000); moveBy(Offset(0f, dy / 2)); moveBy(Offset(0f, dy / 2)); up() }
        // The upper row is held for one second and dragged 160 pixels down in two steps, which
        // should put it below the other; the test checks both the server's sortPos and the screen
        // order.
        drag(first.uppercase(), 160f)
        compose.waitUntil(10_000) { chat(first).sortPos > chat(second).sortPos }
        compose.waitUntil(5_000) { top(second.uppercase()) < top(first.uppercase()) }
        // The same row dragged again goes back up: each drag reorders the rows as they are now.
        drag(first.uppercase(), -160f)
        // The reverse drag restores the lower sortPos of the first chat.
        compose.waitUntil(10_000) { chat(first).sortPos < chat(second).sortPos }
        compose.waitUntil(5_000) { top(first.uppercase()) < top(second.uppercase()) }
    }

    @Test
    @Config(qualifiers = "xhdpi") // robolectric#8460
    fun newMessageStartsADirectConversation() {
        start()
        // The new-message button has the same description that the dialog then shows as its title.
        compose.onAllNodesWithContentDescription(str(R.string.chats_new_dialog))[0].performClick()
        waitFor(str(R.string.chats_new_dialog))
        // Field 0 is the dialog's search; dave's row appears once the search returns.
        type(0, "dave")
        waitFor("DAVE")
        tap("DAVE")
        // The conversation is open once its menu button shows.
        waitForDesc(str(R.string.cd_menu))
        waitFor("DAVE")
        // dave opens the dialog and writes first while it is open here
        runBlocking { peer("dave").run { sendMessage(createDirect(CreateDirectRequest("alice")).body()!!.chatId, SendMessageRequest(body = "dave writes first")) } }
        // dave's createDirect finds the same chat, so his message appears live in the conversation
        // already open.
        waitFor("dave writes first")
    }
}
