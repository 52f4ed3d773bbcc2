/*
 * Drives MainActivity under Robolectric through Compose semantics to check group chats, and reads
 * the server back to judge each step. Users come from the base class's signUp and peer, repo makes
 * calls as the device's session, and id, group and member turn its results into plain values with
 * runBlocking. A test usually seeds data through repo or a peer, then navigates with openChat or
 * openProfile. It acts with press, field or pickPicture, then polls the server with until.
 * AnyThreadToast is a Toast shadow that only the alias test turns on.
 */
package ru.pelvevex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CreateGroupRequest
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.data.auth.PinRequest
import ru.pelvevex.app.data.auth.SendMessageRequest
import ru.pelvevex.app.data.auth.UpdateGroupRequest
import java.io.File

/** Groups (jobs 60–71): creating, the profile opened from the group chat's header, moderation, invites, leaving. */
class GroupsTest : AppTest() {
    /**
     * Built on first use, so one instance serves every helper in a test. Its calls act as the
     * device's signed-in user; in team() the group it creates is owned by mia, the last one signed
     * up.
     */
    private val repo by lazy { AuthRepository(ctx) }

    private fun link(path: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example$path"), ctx, MainActivity::class.java)

    /**
     * The unchecked cast makes any non-Ok answer throw, so a user that cannot be looked up stops
     * the test at once.
     */
    private fun id(vid: String): Long = runBlocking { (repo.getUser(vid) as ApiResult.Ok).data.id }

    /**
     * The safe cast turns a failed fetch into null instead of an exception; inside until that just
     * means poll again.
     */
    private fun group(chatId: Long): GroupDto? = runBlocking { (repo.getGroup(chatId) as? ApiResult.Ok)?.data }

    /**
     * Null when no member has the given pelvevexId, which the moderation test reads as the user
     * being out of the group. A failed members call still throws through the plain cast.
     */
    private fun member(chatId: Long, vid: String): MemberDto? =
        runBlocking { (repo.getMembers(chatId) as ApiResult.Ok).data.members.firstOrNull { it.pelvevexId == vid } }

    /**
     * Polls check for up to 15 seconds, letting the UI run between polls; compose.waitUntil throws
     * when time runs out, which fails the test.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(15_000) { check() }

    /** bob and carl, then this device's "me", who owns the group "Team" with both of them. */
    private fun team(): Long {
        // mia is signed up last so the device is signed in as her; she then creates Team with bob
        // and carl, three members in all, the count openChat waits for by default.
        signUp("bob"); signUp("carl"); signUp("mia", "Mia")
        return runBlocking { (repo.createGroup("Team", listOf(id("bob"), id("carl"))) as ApiResult.Ok).data.chatId }
    }

    /**
     * Set by openChat; scenarioActivity and menuHasPin reach the activity through it, so both need
     * openChat to have run first.
     */
    private var current: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    /** Opens the group's chat from the chats tab's groups page. */
    private fun openChat(members: Int = 3) {
        // Each call launches a new activity and replaces current; callers that open the chat again
        // close the old one first, as menuHasPin does.
        current = launch()
        waitFor(str(R.string.tab_chats))
        press(str(R.string.tab_chats))
        press(str(R.string.tab_groups))
        press("Team")
        // Waiting for the member count, e.g. "3 members" for Team, shows the chat header has
        // loaded before the caller acts.
        waitFor("$members members")
    }

    /** Opens the group's chat, then its profile from the chat's header. */
    private fun openProfile(chatId: Long, members: Int = 3) {
        openChat(members)
        // The second press hits the group's title in the chat header, which opens the profile.
        press("Team")
        waitFor(str(R.string.group_settings_title))
    }

    /** Clicks the control showing [text]; unlike press() it needs no scrolling parent. */
    private fun press(text: String) {
        // Waits up to 15 seconds for a node that both shows text and is clickable, so plain labels
        // with the same text do not count.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // performScrollTo throws when there is no scrollable ancestor, so it runs under
        // runCatching. The click is the OnClick semantics action, not a touch, so it fires
        // wherever the node is drawn. onNode needs exactly one match, which is why clickOnly waits
        // for that.
        compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Clicks the only clickable node showing [text], once menus closing around it are gone. */
    private fun clickOnly(text: String) {
        // Waits up to 5 seconds until just one clickable node shows text, because press fails when
        // two match.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().size == 1 }
        press(text)
    }

    private fun waitEnabled(text: String) = compose.waitUntil(15_000) {
        // Enabled means at least one matching node lacks the Disabled property; the banner test
        // waits on this before adding a second banner.
        compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().any { SemanticsProperties.Disabled !in it.config }
    }

    /**
     * The field is found by the label text it shows, then cleared and typed into, so it ends up
     * holding exactly text.
     */
    private fun field(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(text) }

    /** Answers the photo picker with a picture made here, then confirms the crop. */
    private fun pickPicture(color: Int) {
        // Each colour gets its own file, so the red and blue banners upload different pictures.
        val f = File(ctx.cacheDir, "pick_$color.png")
        f.writeBytes(png(color, 200, 200))
        lateinit var act: Activity
        scenarioActivity { act = it }
        // the notification permission that the app asks once home is reached comes first
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        until {
            // generateSequence drains started-for-result intents until one is not a permission
            // request or the queue is empty. Skipped intents are consumed, and until retries while
            // the picker has not started yet.
            started = generateSequence { shadowOf(act).nextStartedActivityForResult }
                .firstOrNull { it.intent.action?.endsWith("REQUEST_PERMISSIONS") != true }
            started != null
        }
        // started is non-null here because until returned only after finding it; the picker is
        // answered with RESULT_OK and the file's Uri.
        shadowOf(act).receiveResult(started!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The crop screen follows, and its OK confirms the picture.
        waitFor("OK")
        press("OK")
    }

    /**
     * The !! throws unless openChat has set current.
     */
    private fun scenarioActivity(block: (Activity) -> Unit) = current!!.onActivity(block)

    /**
     * The follows put bob and carl on mia's followers page of the picker. With both picked, the
     * create button reads 2 but stays disabled until a title is typed. After creating, the chat
     * shows 3 members, mia included.
     */
    @Test
    fun createsAGroupWithTwoMembersAndRefusesAnEmptyTitle() {
        signUp("bob"); signUp("carl"); signUp("mia", "Mia")
        runBlocking { peer("bob").follow("mia"); peer("carl").follow("mia") }
        launch()
        waitFor(str(R.string.tab_chats))
        press(str(R.string.tab_chats))
        press(str(R.string.tab_groups))
        compose.onNodeWithContentDescription(str(R.string.group_create_action)).performClick()
        waitFor(str(R.string.group_new))
        press(str(R.string.tab_followers))
        waitFor("BOB")
        press("BOB"); press("CARL")
        val create = str(R.string.group_create_n, 2)
        compose.onNode(hasText(create)).assertIsNotEnabled()
        field(str(R.string.group_name), "Team")
        press(create)
        waitFor("3 members")
        waitFor("Team")
    }

    @Test
    fun editsTitleAndDescription() {
        val chatId = team()
        openProfile(chatId)
        field(str(R.string.group_name), "Team Two")
        field(str(R.string.field_description), "About us")
        press(str(R.string.action_save))
        // until keeps polling until both fields are stored; the description only has to contain
        // the typed text.
        until { group(chatId)?.title == "Team Two" && group(chatId)?.description.orEmpty().contains("About us") }
    }

    /**
     * Works on the server's banner order. After two uploads the list is [first, second]; moving
     * banner 2 back gives [second, first]. Banner 2 is then first, so deleting it leaves [second].
     */
    @Test
    fun addsReordersAndDeletesBannersAndSetsTheInterval() {
        val chatId = team()
        openProfile(chatId)
        press(str(R.string.banner_add)); pickPicture(Color.RED)
        until { group(chatId)?.banners?.size == 1 }
        // The add control must be enabled again before the second banner is added.
        waitEnabled(str(R.string.banner_add))
        press(str(R.string.banner_add)); pickPicture(Color.BLUE)
        until { group(chatId)?.banners?.size == 2 }
        val (first, second) = group(chatId)!!.banners
        waitFor("${str(R.string.media_banner)} 2")
        press("${str(R.string.media_banner)} 2")
        press("Перенести назад")
        until { group(chatId)?.banners?.map { it.id } == listOf(second.id, first.id) }
        waitEnabled(str(R.string.banner_add))
        press("${str(R.string.media_banner)} 2")
        press("Удалить баннер")
        until { group(chatId)?.banners?.map { it.id } == listOf(second.id) }
        // Pressing the 5 s control and then the 10 s one must store an interval of 10.
        press(str(R.string.interval_n_sec, 5))
        press(str(R.string.interval_n_sec, 10))
        until { group(chatId)?.bannerInterval == 10 }
    }

    /**
     * Two 200 by 100 banners and a 3-second interval are set through repo before the profile
     * opens. The header must show page 1 at its left edge and later page 2, both within until's 15
     * seconds.
     */
    @Test
    fun theHeaderTurnsTheBannersCoverFirst() {
        val chatId = team()
        runBlocking {
            listOf(Color.RED, Color.BLUE).forEach { c ->
                repo.addGroupBanner(chatId, Uri.fromFile(File(ctx.cacheDir, "banner_$c.png").apply { writeBytes(png(c, 200, 100)) }))
            }
            repo.setBannerInterval(chatId, 3)
        }
        openProfile(chatId)
        // the page that fills the header's left edge
        fun shown(n: Int) = compose.onAllNodesWithContentDescription("${str(R.string.media_banner)} $n")
            .fetchSemanticsNodes().any { it.boundsInRoot.left == 0f && it.boundsInRoot.width > 0f }
        until { shown(1) }
        until { shown(2) }
    }

    @Test
    fun settingsBackArrowAndTheMembersRailAreBothReachable() {
        openProfile(team())
        // taps land where they are drawn: the rail opens the members panel, the back arrow closes the settings
        val expand = str(R.string.action_expand); val collapse = str(R.string.action_collapse)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(expand).fetchSemanticsNodes().isNotEmpty() }
        // Several nodes may carry the expand description; the first one is clicked.
        compose.onAllNodesWithContentDescription(expand)[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(collapse).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(collapse).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(collapse).fetchSemanticsNodes().isEmpty() }
        // Of the nodes described as back, the last one is clicked; success is the settings title
        // leaving the tree.
        compose.onAllNodesWithContentDescription(str(R.string.action_back)).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        compose.waitUntil(5_000) { compose.onAllNodesWithText(str(R.string.group_settings_title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun switchesToClosedAndBack() {
        val chatId = team()
        openProfile(chatId)
        press(str(R.string.group_type))
        press(str(R.string.group_closed))
        waitFor(str(R.string.notice_group_closed))
        // Closed is stored as joinMode "invite" and open as "open". Reopening uses clickOnly, so
        // the option is clicked only once a single node shows it.
        assertEquals("invite", group(chatId)?.joinMode)
        press(str(R.string.group_type))
        clickOnly(str(R.string.group_type_open))
        waitFor(str(R.string.notice_group_open))
        assertEquals("open", group(chatId)?.joinMode)
    }

    @Test
    fun setsWhoMayPin() {
        val chatId = team()
        openProfile(chatId)
        press(str(R.string.pin_rights_title))
        press(str(R.string.pin_deny_members))
        waitFor(str(R.string.pin_rights_off))
        // Denying members the right to pin must store membersCanPin as false.
        assertEquals(false, group(chatId)?.membersCanPin)
    }

    /** In bob's group the device's user, a plain member, is offered Pin only while bob lets members pin. */
    @Test
    fun aMemberIsOfferedPinOnlyWhereTheOwnerAllowsIt() {
        signUp("bob"); signUp("carl"); signUp("mia", "Mia")
        val bob = peer("bob")
        val chatId = runBlocking {
            // bob creates the group through his own API with carl and mia, so the device's user
            // mia is a plain member. body()!! makes a failed request throw.
            bob.createGroup(CreateGroupRequest("Team", listOf(id("carl"), id("mia")))).body()!!.chatId.also {
                bob.sendMessage(it, SendMessageRequest(body = "hello all"))
                bob.updateGroup(it, UpdateGroupRequest(membersCanPin = false))
            }
        }
        // opens the group afresh from the groups page, then the menu of bob's message
        fun menuHasPin(): Boolean {
            // Closing and relaunching makes the chat load the group again, so a changed
            // membersCanPin is seen.
            current?.close(); openChat()
            waitFor("hello all")
            // A tap on the message opens its menu; the copy item shows the menu is up before Pin
            // is looked for.
            compose.onAllNodesWithText("hello all")[0].performClick()
            waitFor(str(R.string.action_copy))
            return compose.onAllNodes(hasText(str(R.string.action_pin)) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(false, menuHasPin())
        runBlocking { bob.updateGroup(chatId, UpdateGroupRequest(membersCanPin = true)) }
        assertEquals(true, menuHasPin())
    }

    /** The pinned list of a group pages the pins by admins and by members. */
    @Test
    fun thePinnedListPagesThePinsByAdminsAndByMembers() {
        val chatId = team()
        runBlocking {
            // The owner's note is sent and pinned through repo, so the pin belongs to an admin.
            val note = (repo.sendMessage(chatId, "admin note") as ApiResult.Ok).data.id
            repo.pinMessage(chatId, note.toLong())
        }
        openChat()
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        press(str(R.string.pin_list_title))
        // the owner's pin is on the admins' page, the members' page is empty
        waitFor(str(R.string.members_admins))
        // The admins' empty notice must leave within 30 seconds, meaning the owner's pin has
        // loaded there.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(str(R.string.pin_none_admins))).fetchSemanticsNodes().isEmpty() }
        press(str(R.string.members_title))
        waitFor(str(R.string.pin_none_members))
    }

    /** A plain member cannot select an admin's pin in the pinned list: not by a long press, not from its menu. */
    @Test
    fun aMemberCannotSelectAnAdminsPin() {
        signUp("bob"); signUp("carl"); signUp("mia", "Mia")
        val bob = peer("bob")
        runBlocking {
            // bob owns the group and pins his own note, so for mia the pin is an admin's.
            val chatId = bob.createGroup(CreateGroupRequest("Team", listOf(id("carl"), id("mia")))).body()!!.chatId
            val note = bob.sendMessage(chatId, SendMessageRequest(body = "admin note")).body()!!.message!!.id
            bob.pinMessage(chatId, PinRequest(note))
        }
        openChat()
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        press(str(R.string.pin_list_title))
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(str(R.string.pin_none_admins))).fetchSemanticsNodes().isEmpty() }
        // The note's text can match more than one node, so the last match is the row acted on.
        val row = compose.onAllNodesWithText("admin note").onLast()
        row.performTouchInput { longClick() }
        // no selection started, so a tap opens the row's menu, which offers no Select
        row.performClick()
        // The row's menu is recognised by its open-in-chat item, and Select must then be absent.
        waitFor(str(R.string.msg_open_in_chat))
        assertTrue(compose.onAllNodesWithText(str(R.string.action_select)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun setsTheLocation() {
        val chatId = team()
        openProfile(chatId)
        // Country and city are picked by their shown names and checked against the stored
        // countryCode and cityId.
        press(str(R.string.geo_country))
        press("Германия")
        until { group(chatId)?.countryCode == "DE" }
        press(str(R.string.geo_city))
        press("Берлин")
        until { group(chatId)?.cityId == "2950159" }
    }

    @Test
    fun addsAMember() {
        // dave is signed up before team(), so mia stays the device's user; his follow puts him on
        // mia's followers page.
        signUp("dave")
        val chatId = team()
        runBlocking { peer("dave").follow("mia") }
        openProfile(chatId)
        press(str(R.string.chat_menu_add_member))
        press(str(R.string.tab_followers))
        waitFor("DAVE")
        press("DAVE")
        press(str(R.string.action_add))
        until { member(chatId, "dave") != null }
    }

    @Test
    fun showsAndRotatesTheInviteLinkThatAnotherUserJoinsBy() {
        val chatId = team()
        openProfile(chatId)
        press(str(R.string.group_invite_link))
        // The link on screen must be built from the stored inviteToken, read once the link page is
        // open.
        val old = group(chatId)!!.inviteToken!!
        waitFor("https://link.example/join/$old")
        press(str(R.string.group_invite_rotate))
        // The rotation has happened once the server's token differs from the old one, and the new
        // link must replace the old one on screen.
        until { group(chatId)!!.inviteToken != old }
        val token = group(chatId)!!.inviteToken!!
        waitFor("https://link.example/join/$token")
        runBlocking { repo.setJoinMode(chatId, "invite") }
        // Back to home, then this device signs in as erin and the link arrives at the running app.
        val back = str(R.string.action_back)
        compose.onAllNodesWithContentDescription(back).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription(back)[0].performClick()
        waitFor(str(R.string.tab_chats))
        // signUp switches the device's session to erin, who is not in the group.
        signUp("erin")
        lateinit var launchIntent: Intent
        scenarioActivity { a ->
            launchIntent = a.intent
            // onNewIntent is protected, so it is called by reflection to hand the running activity
            // the join link.
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(a, link("/join/$token"))
        }
        waitFor("Team")
        // erin fetching the group successfully shows that she joined.
        assertTrue(runBlocking { peer("erin").getGroup(chatId).isSuccessful })
        // ActivityScenario knows its activity by the launch intent, which onNewIntent replaced
        scenarioActivity { it.intent = launchIntent }
    }

    @Test
    fun leavesTheGroup() {
        val chatId = team()
        openProfile(chatId)
        press(str(R.string.chat_menu_leave))
        // After the first press, two clickable nodes show the leave label; the second, index 1, is
        // clicked to confirm.
        compose.onAllNodes(hasText(str(R.string.chat_menu_leave)) and hasClickAction())[1].performClick()
        // Success is checked from bob's side: mia is missing from the members he gets.
        until { runBlocking { !peer("bob").getMembers(chatId).body()!!.members.any { it.pelvevexId == "mia" } } }
    }

    @Test
    fun setsAndDeletesTheAvatar() {
        val chatId = team()
        openProfile(chatId)
        // Matched by substring, so the description may carry more text around the photo-change
        // label.
        val avatar = compose.onNodeWithContentDescription(str(R.string.photo_change), substring = true)
        avatar.performSemanticsAction(SemanticsActions.OnClick)
        pickPicture(Color.RED)
        until { !group(chatId)?.avatarUrl.isNullOrBlank() }
        // with an avatar the tap opens its menu; until the profile has reloaded it opens the picker again
        until {
            avatar.performSemanticsAction(SemanticsActions.OnClick)
            compose.onAllNodes(hasText(str(R.string.photo_delete)) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        press(str(R.string.photo_delete))
        // The delete item asks for confirmation, answered with the general delete action.
        press(str(R.string.action_delete))
        until { group(chatId)?.avatarUrl.isNullOrBlank() }
    }

    @Test
    fun promotesMutesBansUnbansKicksAndTransfersOwnership() {
        val chatId = team()
        // dan is signed up after the device's own user, whose session is then put back
        signUp("dan")
        // A new AuthRepository logs mia in again, putting the device's session back after
        // signUp("dan").
        runBlocking { AuthRepository(ctx).login("mia", PASSWORD) }
        // dan is added as mia, making four members, the count openProfile waits for.
        runBlocking { repo.addMembers(chatId, listOf(id("dan"))) }
        openProfile(chatId, 4)
        val actions = str(R.string.member_actions)
        // an injected tap lands off the full-screen dialog and closes it; the click action is what press() uses too
        fun menuOf(row: Int) = compose.onAllNodesWithContentDescription(actions)[row].performSemanticsAction(SemanticsActions.OnClick)
        // Rows under the owner: BOB, CARL, DAN.
        waitFor("DAN")
        // menuOf(0) is bob for promoting, muting and blocking. Once he is gone the rows are CARL,
        // DAN, so menuOf(1) kicks dan, and with only CARL left menuOf(0) transfers ownership to
        // carl.
        menuOf(0); press(str(R.string.member_promote))
        until { member(chatId, "bob")?.role == "assistant" }
        // Denying writes asks for a duration; one hour is picked, which must set muted.
        menuOf(0); press(str(R.string.member_deny_write)); press(str(R.string.mute_1h))
        until { member(chatId, "bob")?.muted == true }
        menuOf(0); press(str(R.string.action_block))
        until { member(chatId, "bob")?.banned == true }
        // the members reload after the ban: bob leaves the list of members for the blocked page
        compose.waitUntil(10_000) { compose.onAllNodesWithText("BOB").fetchSemanticsNodes().isEmpty() }
        press(str(R.string.members_blocked))
        press(str(R.string.action_unblock))
        // unblocked, bob is out of the group and may join again
        until { member(chatId, "bob") == null }
        press(str(R.string.members_title))
        // bob must be absent again before row indexes are used.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("BOB").fetchSemanticsNodes().isEmpty() }
        menuOf(1); press(str(R.string.member_kick))
        until { member(chatId, "dan") == null }
        // The second transfer click waits until just one clickable node shows the label, then
        // presses it as the confirmation.
        menuOf(0); press(str(R.string.member_transfer)); clickOnly(str(R.string.member_transfer))
        until { member(chatId, "carl")?.role == "owner" && member(chatId, "mia")?.role != "owner" }
    }

    /**
     * A second group, Other, owned by mia, takes the alias taken_one first. Typing it in Team's
     * field must show already taken and disable the save button, whose label joins the save text
     * with the field's label. The free alias is then saved, and carl finds the group by it through
     * inviteInfo.
     */
    @Test
    @Config(shadows = [AnyThreadToast::class])
    fun setsAFreeAliasRefusesATakenOneAndTheGroupIsFoundByIt() {
        val chatId = team()
        runBlocking { repo.createGroup("Other", listOf(id("bob"))).let { repo.setAlias((it as ApiResult.Ok).data.chatId, "taken_one") } }
        openProfile(chatId)
        field(str(R.string.group_public_id), "taken_one")
        waitFor("already taken")
        val save = "${str(R.string.action_save)} ${str(R.string.group_public_id)}"
        compose.onNode(hasText(save) and hasClickAction()).assertIsNotEnabled()
        field(str(R.string.group_public_id), "team_one")
        press(save)
        until { group(chatId)?.alias == "team_one" }
        val info = runBlocking { peer("carl").inviteInfo("team_one").body()!! }
        assertEquals(chatId, info.chatId)
    }

    @Test
    fun aMemberWhoLeavesShowsAsASystemRowInTheChat() {
        val chatId = team()
        openChat()
        runBlocking { peer("bob").leaveGroup(chatId) }
        waitFor("left the group")
        compose.onNode(hasText("BOB", substring = true) and hasClickAction()).assertExists()
    }
}

/**
 * The test rule resumes a screen's coroutines on the HTTP client's thread, where the app resumes them on the main
 * thread: a toast made there is built on the main looper.
 */
@Implements(android.widget.Toast::class)
class AnyThreadToast : ShadowToast() {
    /**
     * Returns the given looper if any, else the calling thread's, and the main looper only for a
     * thread that has none.
     */
    @Implementation
    protected fun getLooper(looper: android.os.Looper?): android.os.Looper =
        looper ?: android.os.Looper.myLooper() ?: android.os.Looper.getMainLooper()
}
