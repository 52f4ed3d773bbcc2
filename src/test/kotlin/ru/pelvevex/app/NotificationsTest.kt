/*
 * Drives the app through Compose UI tests under Robolectric. Users are registered with signUp, and
 * peers act through their own API clients. The tests wait on screen text, on the
 * NotificationsBadge unread count and on server-side state. startOnHome has to run before bobActs
 * so that bob's follow, like and reply reach the app while it is connected; openNotifications then
 * waits for the live banners to go away before tapping the top-bar icon. Push tests call the
 * messaging service directly and read what it posted from the shadow NotificationManager.
 */
package ru.pelvevex.app

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Bundle
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CreateDirectRequest
import ru.pelvevex.app.data.auth.SendMessageRequest
import ru.pelvevex.app.push.AppState
import ru.pelvevex.app.push.NotificationPrefs
import ru.pelvevex.app.push.PelvevexMessagingService
import ru.pelvevex.app.ui.screens.NotificationsBadge
import ru.pelvevex.app.ui.screens.StoryOverlay

/** Notifications list and badge, push, token, live banners, update check and crash report. */
class NotificationsTest : AppTest() {
    /**
     * The badge and the foreground flag are reached without an instance, so one test's values
     * would otherwise carry into the next.
     */
    @Before fun resetBadge() { NotificationsBadge.clear(); AppState.isForeground = false }

    /**
     * Polls for up to 15 seconds until at least one node carries this content description.
     */
    private fun waitForDesc(desc: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the first node that both shows the text and is clickable, and fails if there is none.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    /**
     * Wraps a plain string as a text/plain body, because the story upload takes each form field as
     * a separate part.
     */
    private fun text(s: String) = s.toRequestBody("text/plain".toMediaType())

    /** alice (the device, already on home) posts a story; bob follows her, likes the story and replies to it. */
    private fun bobActs(): Unit = runBlocking {
        // An 8x8 bitmap compressed as JPEG at quality 80 gives a small but real image for the
        // upload.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        val photo = MultipartBody.Part.createFormData("file", "s.jpg", jpeg.toRequestBody("image/jpeg".toMediaType()))
        // The !! fails the test if the response has no body, and the storyId is checked next.
        val sid = peer("alice").createStory(photo, text("photo"), text("8"), text("8"), text("0"), text("all")).body()!!.storyId
        assertTrue(sid > 0)
        // These three actions give alice three notifications, which is the unread count the first
        // test waits for.
        peer("bob").apply { follow("alice"); likeStory(sid); replyToStory(sid, mapOf("text" to "nice")) }
    }

    private fun startOnHome() {
        signUp("bob"); signUp("alice", "Alice")
        // a count the home screen's own load replaces: bob acts once it has come back, and once the
        // app's realtime socket is open, so his actions reach the app live
        NotificationsBadge.bump()
        launch()
        waitForDesc(str(R.string.notifications_title))
        compose.waitUntil(10_000) { NotificationsBadge.unread.value == 0 && stub.connected("alice") }
    }

    private fun openNotifications() {
        // The live event banners cover the top bar until they hide.
        val labels = listOf(R.string.event_followed_you, R.string.event_liked_story, R.string.notif_event_new_lower).map { str(it) }
        // Every label must have no matching node before the tap; substring matching catches a
        // label shown inside a longer banner text.
        compose.waitUntil(15_000) { labels.all { compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isEmpty() } }
        compose.onNodeWithContentDescription(str(R.string.notifications_title)).performClick()
        // The follow entry appearing shows that the list has loaded.
        waitFor(str(R.string.event_followed_you))
    }

    @Test
    fun followLikeAndStoryReplyShowAndRaiseTheBadge_thenOpenTheActor() {
        startOnHome()
        bobActs()
        // Three counts one each for the follow, the like and the reply.
        compose.waitUntil(15_000) { NotificationsBadge.unread.value == 3 }
        openNotifications()
        waitFor(str(R.string.event_liked_story))
        waitFor(str(R.string.notif_event_new_lower))
        waitFor(str(R.string.duration_left_hours, 24))
        // Opening the list brings the unread count back to zero.
        compose.waitUntil(10_000) { NotificationsBadge.unread.value == 0 }
        compose.onAllNodesWithText(str(R.string.event_liked_story))[0].performClick()
        // Tapping the like entry has to open the story overlay on alice's stories.
        compose.waitUntil(5_000) { StoryOverlay.isOpen && StoryOverlay.pelvevexId == "alice" }
        // The overlay is hidden on the UI thread once idle, so it does not sit over the list for
        // the next tap.
        compose.runOnIdle { StoryOverlay.hide() }
        compose.onAllNodesWithText(str(R.string.event_followed_you))[0].performClick()
        // Tapping the follow entry leads to a screen that offers action_write.
        waitFor(str(R.string.action_write))
    }

    @Test
    fun deleteOneThenClearAll() {
        startOnHome()
        bobActs()
        openNotifications()
        // A long press starts selection mode, which the selected count of 1 then confirms.
        compose.onAllNodesWithText(str(R.string.event_followed_you))[0].performTouchInput { longClick() }
        waitFor(str(R.string.selected_count, 1))
        compose.onAllNodesWithText(str(R.string.action_delete))[0].performClick()
        waitFor(str(R.string.notif_delete_selected_title))
        // Picks the last node with the Delete label, expected to be the dialog's confirm button
        // rather than the toolbar action tapped before.
        compose.onAllNodesWithText(str(R.string.action_delete)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor(str(R.string.notify_deleted_selected))
        assertTrue(compose.onAllNodesWithText(str(R.string.event_followed_you)).fetchSemanticsNodes().isEmpty())
        val left = runBlocking { (AuthRepository(ctx).myNotifications() as ApiResult.Ok).data.notifications }
        // Three notifications minus the deleted follow leaves two on the server.
        assertEquals(2, left.size)
        tap(str(R.string.action_clear))
        // Same last-node pattern, here confirming the Clear dialog.
        compose.onAllNodesWithText(str(R.string.action_clear)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor(str(R.string.notif_empty))
        assertTrue(runBlocking { (AuthRepository(ctx).myNotifications() as ApiResult.Ok).data.notifications }.isEmpty())
    }

    /**
     * Each call builds a fresh service and turns the pairs into the message's data bundle. The
     * returned list holds every notification posted so far, so counts add up across calls.
     */
    private fun push(vararg data: Pair<String, String>): List<Notification> {
        val service = Robolectric.setupService(PelvevexMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        return shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
    }

    @Test
    fun backgroundPushPostsOnItsChannel_previewGroupsAndForegroundRules() {
        val n = push("fromName" to "Bob", "fromPelvevexId" to "bob", "preview" to "hello")
        // The first push in this test posts exactly one notification.
        assertEquals(1, n.size)
        assertEquals("pelvevex_messages_v2", n[0].channelId)
        assertEquals("hello", n[0].extras.getString(Notification.EXTRA_TEXT))
        NotificationPrefs.setShowPreview(ctx, false)
        val hidden = push("fromName" to "Carol", "fromPelvevexId" to "carol", "preview" to "secret")
        // With previews turned off, Carol's notification shows the hidden-preview text instead of
        // the message.
        assertEquals(str(R.string.notif_preview_hidden), hidden.first { it.extras.getString(Notification.EXTRA_TITLE) == "Carol" }.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("pelvevex_groups_v1", push("fromName" to "Club", "fromPelvevexId" to "club", "preview" to "x", "isGroup" to "1")
            .first { it.extras.getString(Notification.EXTRA_TITLE) == "Club" }.channelId)
        NotificationPrefs.setGroupsEnabled(ctx, false)
        // Pushes so far make three (Bob, Carol, Club); with groups disabled, Team's group push
        // adds none.
        assertEquals(3, push("fromName" to "Team", "fromPelvevexId" to "team", "preview" to "x", "isGroup" to "1").size)
        AppState.isForeground = true
        // While the app is in the foreground, Dan's push adds nothing, so the total stays at
        // three.
        assertEquals(3, push("fromName" to "Dan", "fromPelvevexId" to "dan", "preview" to "x").size)
    }

    @Test
    fun channelsExistOnceSignedIn() {
        signUp("alice")
        launch()
        waitForDesc(str(R.string.notifications_title))
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // The channels are checked by polling rather than once, since they only have to appear
        // after sign-in.
        compose.waitUntil(15_000) { nm.getNotificationChannel("pelvevex_groups_v1") != null && nm.getNotificationChannel("pelvevex_messages_v2") != null }
    }

    @Test
    fun newTokenIsRegistered() {
        signUp("alice")
        Robolectric.setupService(PelvevexMessagingService::class.java).onNewToken("token-1")
        // The as? keeps polling on a failed result instead of throwing, until the server lists at
        // least one device.
        compose.waitUntil(10_000) { runBlocking { (AuthRepository(ctx).myDevices() as? ApiResult.Ok)?.data?.isNotEmpty() == true } }
    }

    @Test
    fun realtimeMessageShowsTheBannerAndOpensTheChat() {
        signUp("bob"); signUp("alice", "Alice")
        launch()
        // The list is opened while still empty, so the message can only show up through the live
        // banner.
        openNotificationsEmpty()
        runBlocking {
            val bob = peer("bob")
            bob.sendMessage(bob.createDirect(CreateDirectRequest("alice")).body()!!.chatId, SendMessageRequest(body = "ping from bob"))
        }
        waitFor("ping from bob")
        compose.onNode(hasText("ping from bob", substring = true)).performClick()
        // Tapping the banner opens the chat, recognised by its menu button.
        waitForDesc(str(R.string.cd_menu))
    }

    private fun openNotificationsEmpty() {
        waitForDesc(str(R.string.notifications_title))
        compose.onNodeWithContentDescription(str(R.string.notifications_title)).performClick()
        waitFor(str(R.string.notif_empty))
    }

    @Test
    fun updateBannerForANewerVersionOnly_andAWrongChecksumIsRefused() {
        // The offered version code equals the installed one, so no update banner may appear.
        stub.setLatestUpdate("0.72.3", BuildConfig.VERSION_CODE, ByteArray(10))
        var s = launch()
        waitFor(str(R.string.auth_login_subtitle))
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText(str(R.string.update_action)).fetchSemanticsNodes().isEmpty())
        // The first scenario is closed so the next launch starts again with the newer offer.
        s.close()
        // The offered file holds the bytes 0..255 repeated, while the planted file is 2048 zero
        // bytes: same length, different content.
        val apk = ByteArray(2048) { it.toByte() }
        stub.setLatestUpdate("9.0", BuildConfig.VERSION_CODE + 1, apk)
        // A damaged file of the full size is already in the download folder: it must not pass the check.
        File(ctx.cacheDir, "update").apply { mkdirs() }.resolve("pelvevex-${BuildConfig.VERSION_CODE + 1}.apk").writeBytes(ByteArray(2048))
        s = launch()
        waitFor(str(R.string.update_available, "9.0"))
        tap(str(R.string.update_action))
        waitFor(str(R.string.update_err_corrupt))
    }

    @Test
    fun uncaughtExceptionLeavesTheCrashReport() {
        CrashReporter.clear(ctx)
        // join waits for the thread to die, so its uncaught-exception handling has run before the
        // report is read.
        Thread { throw IllegalStateException("boom-42") }.apply { start(); join() }
        // The report is cleared first, so only this crash can contain the marker.
        assertTrue(CrashReporter.lastCrash(ctx)!!.contains("boom-42"))
    }
}
