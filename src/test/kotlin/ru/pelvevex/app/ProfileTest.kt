/*
 * Drives MainActivity with Compose test rules to check the signed-in user's own profile, its
 * editor, the QR screen, other users' pages, people search and the coin balance. Each test first
 * creates accounts with signUp. Some tests then set up follows or profile fields through peer API
 * clients inside runBlocking. The test then launches the activity and steers it by visible
 * resource strings. Results are checked on screen with waits of up to 15 seconds and, where
 * possible, on the server through me() or followersOf(). openSettings and openEdit must run after
 * launch, because they wait for nodes of a live composition.
 */
package ru.pelvevex.app

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CreateDirectRequest
import ru.pelvevex.app.data.auth.UpdateProfileRequest
import ru.pelvevex.app.data.auth.UserDto

/** Own profile, its editing (fields and avatar) and sharing it by QR, from MainActivity against the stand-in. */
class ProfileTest : AppTest() {
    /**
     * Fetches the current user with the app's own repository. The cast throws ClassCastException
     * unless the call returns ApiResult.Ok, so a failed request fails the test.
     */
    private fun me(): UserDto = runBlocking { (AuthRepository(ctx).me() as ApiResult.Ok).data }

    /**
     * Waits for the settings icon, found by its content description, because home may still be
     * loading. Then it opens settings and waits for the profile row so callers can click into it.
     */
    private fun openSettings() {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(str(R.string.settings_title)).performClick()
        waitFor(str(R.string.settings_profile_account))
    }

    /**
     * Opens the profile editor through settings; the birth date label shows that the editor has
     * rendered.
     */
    private fun openEdit() {
        openSettings()
        click(str(R.string.settings_profile_account))
        waitFor(str(R.string.birth_date))
    }

    @Test
    fun homeShowsOwnProfileWithCounters() {
        // bob following alice should make alice's follower counter read 1 once her name, Alice
        // Liddell, is on the home screen.
        signUp("bob"); signUp("alice", "Alice Liddell")
        runBlocking { peer("bob").follow("alice") }
        launch()
        waitFor("Alice Liddell")
        waitFor(str(R.string.tab_followers))
        // Any node with the exact text 1 passes, so this checks that the count appears, not where
        // it appears.
        compose.waitUntil(15_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun qrScreenShowsOwnLinkAndCopiesId() {
        signUp("alice", "Alice Liddell")
        launch()
        openSettings()
        // The QR entry is matched by its literal label, not by a resource string.
        click("QR")
        waitFor("https://link.example/u/alice")
        click(str(R.string.action_copy_id))
        // Reads the copied text back from the system clipboard; primaryClip!! throws if nothing
        // was copied.
        val clip = ctx.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The id is copied with an @ prefix, unlike the bare username at the end of the profile
        // link.
        assertEquals("@alice", clip.getItemAt(0).text.toString())
    }

    @Test
    fun editedFieldsAreSavedAndShownAfterReload() {
        signUp("alice", "Alice Liddell")
        // The first scenario is kept so it can be closed before relaunching, so the editor is read
        // again in a fresh activity.
        val first = launch()
        openEdit()
        // Index 0 is the first text field, which takes the bio; index 1 below is the birth date
        // field.
        type(0, "Tea at six")
        // Country and city are picked from lists that open on click; each wait lets the list fill
        // before the choice is made.
        click(str(R.string.geo_country)); waitFor("Россия"); click("Россия")
        click(str(R.string.geo_city)); waitFor("Москва"); click("Москва")
        click(str(R.string.gender_female))
        type(1, "1990-12-31")
        click(str(R.string.action_save))
        waitFor(str(R.string.notice_saved))
        me().run {
            // The server stores codes, not labels: Россия is saved as RU, Москва as city id 524901
            // and the female option as female.
            assertEquals(listOf("Tea at six", "RU", "524901", "female", "1990-12-31"), listOf(bio, countryCode, cityId, gender, birthDate))
        }
        first.close()
        launch()
        openEdit()
        waitFor("Tea at six"); waitFor("Москва"); waitFor("1990-12-31")
        // A bad date is the server's to refuse; the error is shown.
        type(1, "1990-13-45")
        click(str(R.string.action_save))
        // The error is matched by a fragment of the server's message text, so this test depends on
        // that wording.
        waitFor("must look like")
    }

    @Test
    fun avatarIsUploadedFromTheGalleryPicker() {
        signUp("alice", "Alice Liddell")
        // The gallery is seeded before launch so the picker can list the photo when it opens.
        fakeGallery(Color.RED)
        launch()
        openEdit()
        click(str(R.string.photo_change))
        // The camera tile comes first, the one photo of the gallery after it.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.kind_photo)).fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithContentDescription(str(R.string.kind_photo))[1].performClick()
        // The chosen photo is confirmed with a literal OK button before the avatar is sent.
        waitFor("OK")
        click("OK")
        // Polls the server, not the screen, until avatarUrl is set; each poll makes a blocking
        // network call.
        compose.waitUntil(15_000) { me().avatarUrl != null }
    }

    /**
     * Builds an ACTION_VIEW intent aimed explicitly at MainActivity with a path on the app's link
     * host, so a test can open a profile directly, for example /u/bob.
     */
    private fun link(path: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example$path"), ctx, MainActivity::class.java)

    /**
     * Reads a user's follower count through that user's own peer client; the !! calls throw when
     * the response has no body or no user.
     */
    private fun followersOf(vid: String): Int = runBlocking { peer(vid).getUser(vid).body()!!.user!!.followers }

    /** Clicks the control that shows [text], where no scrolling container holds it. */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** The own followers counter opens the lists; the third tab is the people search. */
    private fun openPeople() {
        waitFor(str(R.string.tab_followers))
        tap(str(R.string.tab_followers))
        waitFor(str(R.string.tab_people))
        tap(str(R.string.tab_people))
        waitFor(str(R.string.search_hint_people))
    }

    /**
     * Waits for one node whose text holds both the number and the label, for example 1 together
     * with the followers tab label, so a stray 1 elsewhere does not count.
     */
    private fun counterShows(value: String, label: Int) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(value) and hasText(str(label))).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun userPageOpensFromPeopleSearch() {
        signUp("bob", "Bob Dylan"); signUp("alice")
        launch()
        openPeople()
        // The lowercase fragment dyl must find Bob Dylan, so the search has to match part of the
        // display name without regard to case.
        type(0, "dyl")
        waitFor("@bob")
        tap("Bob Dylan")
        waitFor(str(R.string.action_follow))
        waitFor(str(R.string.action_write))
    }

    @Test
    fun followAndUnfollowChangeCountersOnBothSides() {
        signUp("bob"); signUp("alice")
        // Opens bob's page straight from a /u/bob deep link instead of going through search.
        launch(link("/u/bob"))
        waitFor(str(R.string.action_follow))
        click(str(R.string.action_follow))
        waitFor(str(R.string.action_unfollow))
        counterShows("1", R.string.tab_followers)
        // Both sides are checked on the server: bob's follower count and alice's following count.
        assertEquals(1, followersOf("bob"))
        assertEquals(1, me().following)
        click(str(R.string.action_unfollow))
        waitFor(str(R.string.action_follow))
        counterShows("0", R.string.tab_followers)
        assertEquals(0, followersOf("bob"))
        assertEquals(0, me().following)
    }

    @Test
    fun blockedUserCannotMessageUntilUnblocked() {
        signUp("bob"); signUp("alice")
        launch(link("/u/bob"))
        waitFor(str(R.string.action_follow))
        // The block action sits in the overflow menu opened by the more icon.
        compose.onNodeWithContentDescription(str(R.string.cd_more)).performClick()
        click(str(R.string.action_block))
        waitFor(str(R.string.action_unblock))
        // The block is confirmed from bob's side, where creating a direct chat with alice must
        // return HTTP 403. The call is polled because the block may not have reached the server
        // yet.
        compose.waitUntil(15_000) { runBlocking { peer("bob").createDirect(CreateDirectRequest("alice")).code() } == 403 }
        click(str(R.string.action_unblock))
        waitFor(str(R.string.action_follow))
        // After unblocking, the same request must succeed again.
        compose.waitUntil(15_000) { runBlocking { peer("bob").createDirect(CreateDirectRequest("alice")).isSuccessful } }
    }

    @Test
    fun followersAndFollowingLists() {
        signUp("bob"); signUp("carol"); signUp("alice")
        // bob follows alice and alice follows carol, so her followers list should show @bob and
        // her following list @carol.
        runBlocking { peer("bob").follow("alice"); peer("alice").follow("carol") }
        launch()
        waitFor(str(R.string.tab_followers))
        tap(str(R.string.tab_followers))
        waitFor("@bob")
        tap(str(R.string.tab_following))
        waitFor("@carol")
    }

    @Test
    fun peopleSearchWithGenderFilterAndEmptyResult() {
        signUp("bob", "Bob Male"); signUp("bea", "Bea Female"); signUp("alice")
        runBlocking {
            // Genders are set through the API so the filter has something to split on; alice's own
            // gender stays unset.
            peer("bob").updateProfile(UpdateProfileRequest(gender = "male"))
            peer("bea").updateProfile(UpdateProfileRequest(gender = "female"))
        }
        launch()
        openPeople()
        compose.onNodeWithContentDescription(str(R.string.filter_funnel)).performClick()
        // As the asserts show, one tap on the gender field narrows the results to men: @bob stays
        // and @bea is gone.
        tap(str(R.string.field_gender))
        waitFor("@bob")
        assertTrue(compose.onAllNodesWithText("@bea").fetchSemanticsNodes().isEmpty())
        // Bea matches the name, but she is not among the men.
        type(0, "Bea")
        waitFor(str(R.string.state_nobody_found_short))
    }

    @Test
    fun placeLineOpensPeopleOfThatPlace() {
        signUp("bob"); signUp("carol"); signUp("alice", "Alice Liddell")
        runBlocking {
            // bob and alice get city 524901, Москва, and carol another city, so the place link
            // must list bob and leave carol out.
            for ((vid, city) in listOf("bob" to "524901", "carol" to "498817", "alice" to "524901"))
                peer(vid).updateProfile(UpdateProfileRequest(countryCode = "RU", cityId = city))
        }
        launch()
        waitFor("Москва")
        // The place line holds more than the city name, hence the substring match restricted to a
        // clickable node.
        compose.onNode(hasText("Москва", substring = true) and hasClickAction()).performClick()
        waitFor("@bob")
        assertTrue(compose.onAllNodesWithText("@carol").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun diamondsAndStoreShowTheBalance() {
        signUp("alice")
        // Coins are granted through the stub before launch, so the balance is already there when
        // home first loads.
        stub.grantCoins("alice", 137)
        val app = launch()
        waitFor("137")
        tap("137")
        waitFor(str(R.string.vstore_hint))
        // Requires exactly one node showing 137 on the balance screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("137").fetchSemanticsNodes().size == 1 }
        // Returns to home through the back dispatcher, the way the system back button does.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("ViStore")
        tap("ViStore")
        waitFor(str(R.string.vstore_soon))
        // The same balance must also appear on the ViStore screen.
        waitFor("137")
    }
}
