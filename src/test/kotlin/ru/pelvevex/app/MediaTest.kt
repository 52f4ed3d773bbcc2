package ru.pelvevex.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import android.graphics.Bitmap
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
    private var chatId = 0L

    /** Bob (a peer) and the device's user; the device opens its chat with Bob, who wrote [first]. */
    private fun openChatWithBob(first: String? = null, before: () -> Unit = {}) {
        signUp("bob", "Bob"); signUp("alice", "Alice")
        chatId = runBlocking { peer("bob").createDirect(CreateDirectRequest("alice")).body()!!.chatId }
        if (first != null) runBlocking { peer("bob").sendMessage(chatId, SendMessageRequest(body = first)) }
        before()
        launch(Intent(ctx, MainActivity::class.java).putExtra("chatVid", "bob").putExtra("chatName", "Bob"))
        waitFor("Bob")
        first?.let { waitFor(it) }
    }

    /** The kinds of the messages Bob sees; first lets the main looper run the app's upload scope. */
    private fun bobSees(): List<String> = ShadowLooper.idleMainLooper().let { runBlocking { peer("bob").getMessages(chatId).body()!!.messages.map { it.kind } } }

    /** Clicks the control showing [text] where no scroll container holds it (menus, dialogs). */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    private fun clickCd(cd: String) = compose.onNodeWithContentDescription(cd).performClick()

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
}
