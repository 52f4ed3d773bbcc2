/*
 * Covers the settings reached from the home settings icon: password, theme, language, devices,
 * logout, phone verification, account deletion, notifications and privacy. Every test goes through
 * openSettings, which signs alice up, runs optional setup before launch, and opens one section by
 * its title. Outcomes are checked on screen and then through AuthRepository, the stub, or the
 * preferences and process-wide stores the screens write to. Tests that touch global state, such as
 * AppThemeStore or the default Locale, put the old value back in finally so later tests are not
 * affected.
 */
package ru.pelvevex.app

import android.content.res.Configuration
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UpdateProfileRequest
import ru.pelvevex.app.data.locale.AppLang
import ru.pelvevex.app.data.theme.AppTheme
import ru.pelvevex.app.data.theme.AppThemeStore
import ru.pelvevex.app.push.NotificationPrefs

/** Account and settings: each job from the settings icon of home, against the stand-in. */
class SettingsTest : AppTest() {
    /**
     * Returns a new repository on the test context each time; logOutReturnsToLogin relies on it
     * seeing the token state the app leaves behind.
     */
    private fun repo() = AuthRepository(ctx)

    /** Clicks the last control showing [t] (a dialog's button lies above the row that opened it). */
    private fun tap(t: String) = compose.onAllNodes(hasText(t) and hasClickAction()).onLast().performClick()

    /** Signs up, runs [before], launches and opens the settings, then their [section]. */
    private fun openSettings(section: Int? = null, before: () -> Unit = {}): androidx.test.core.app.ActivityScenario<MainActivity> {
        signUp("alice", "Alice Liddell")
        before()
        val scenario = launch()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(str(R.string.settings_title)).performClick()
        waitFor(str(R.string.settings_profile_account))
        // The section row is scrolled into view first because the settings list can be taller than
        // the screen; onLast takes the lowest match when a title repeats.
        section?.let { compose.onAllNodes(hasText(str(it)) and hasClickAction()).onLast().performScrollTo().performClick() }
        return scenario
    }

    @Test
    // A text field in a dialog never goes idle with a width/height qualifier (robolectric#8460).
    @Config(qualifiers = "xhdpi")
    fun changePasswordThenTheNewOneLogsIn() {
        openSettings(R.string.settings_account)
        waitFor(str(R.string.account_change_password))
        tap(str(R.string.account_change_password))
        waitFor(str(R.string.account_password_dialog_title))
        // Counts every text field on screen so the dialog's three fields can be addressed as the
        // last three: current, new and repeated password.
        val fields = compose.onAllNodes(hasSetTextAction())
        val n = fields.fetchSemanticsNodes().size
        // Before anything is typed, the dialog's confirm button, the last node with the
        // change-password label, must be disabled.
        compose.onAllNodes(hasText(str(R.string.account_change_password)) and hasClickAction()).onLast().assertIsNotEnabled()
        // fields[n-3] gets a wrong current password and the next two get the same new one.
        listOf("wrong-pass", "new-pass-22", "new-pass-22").forEachIndexed { i, t -> fields[n - 3 + i].performTextInput(t) }
        tap(str(R.string.account_change_password))
        waitFor("The current password is wrong")
        // Only the current-password field is replaced, with PASSWORD; the two new-password fields
        // keep their text.
        fields[n - 3].apply { performTextClearance(); performTextInput(PASSWORD) }
        tap(str(R.string.account_change_password))
        waitFor(str(R.string.notice_password_changed))
        // Logging in with the new password through the repository confirms that the server changed
        // it.
        assertTrue(runBlocking { repo().login("alice", "new-pass-22") } is ApiResult.Ok)
    }

    @Test
    fun themeIsSwitchedAndSaved() {
        // AppThemeStore.state is process-wide, so its old value is saved and restored even if an
        // assert fails.
        val before = AppThemeStore.state.value
        try {
            openSettings(R.string.settings_theme)
            tap(str(R.string.theme_light))
            compose.waitUntil(5_000) { AppThemeStore.state.value == AppTheme.LIGHT }
            // The choice is stored as light under key theme in the pelvevex_theme preferences
            // file.
            assertEquals("light", ctx.getSharedPreferences("pelvevex_theme", 0).getString("theme", null))
        } finally { AppThemeStore.state.value = before }
    }

    @Test
    fun languageIsSavedAndTheActivityRecreates() {
        // The default Locale is saved and restored because the language switch may change it for
        // the rest of the run.
        val locale = Locale.getDefault()
        try {
            val scenario = openSettings(R.string.settings_language)
            var first: MainActivity? = null
            // Keeps the current activity instance so the wait below can detect recreation by
            // identity.
            scenario.onActivity { first = it }
            tap(AppLang.KA.title)
            // Polls until the scenario holds a different MainActivity object, meaning the activity
            // was recreated.
            compose.waitUntil(10_000) { var now: MainActivity? = null; scenario.onActivity { now = it }; now !== first }
            assertEquals("ka", ctx.getSharedPreferences("pelvevex_locale", 0).getString("lang", null))
            // Builds a Georgian configuration context to get the expected settings title
            // independently of AppLocale.
            val ka = ctx.createConfigurationContext(Configuration(ctx.resources.configuration).apply { setLocale(Locale("ka")) })
            waitFor(ka.getString(R.string.settings_title))
        } finally { Locale.setDefault(locale) }
    }

    @Test
    fun unlinkARegisteredDevice() {
        var count = 0
        // The setup lambda runs after sign-up and before launch: it registers one device and
        // records how many devices the account then has.
        openSettings(R.string.settings_account) {
            assertTrue(runBlocking { repo().registerDevice("push-token-1") } is ApiResult.Ok)
            count = runBlocking { (repo().myDevices() as ApiResult.Ok).data.size }
        }
        // The registered device row is recognized by the text Android.
        waitFor("Android")
        // The first tap opens the confirmation; the second lands on the dialog's button, because
        // tap picks the last match.
        tap(str(R.string.account_device_unlink))
        waitFor(str(R.string.account_device_unlink_title))
        tap(str(R.string.account_device_unlink))
        waitFor(str(R.string.account_device_unlinked))
        // Exactly one device must have been removed.
        assertEquals(count - 1, runBlocking { (repo().myDevices() as ApiResult.Ok).data.size })
    }

    @Test
    fun logOutReturnsToLogin() {
        openSettings(R.string.settings_danger)
        tap(str(R.string.danger_logout_title))
        // Confirming logout in the dialog must bring back the login screen and leave no stored
        // token.
        tap(str(R.string.action_logout))
        waitFor(str(R.string.auth_login_subtitle))
        assertFalse(repo().hasToken())
    }

    @Test
    fun phoneCodeIsRequestedForTheProfilesNumber() {
        openSettings(R.string.settings_account)
        // Without a phone number on the profile, the code request is refused with a message.
        tap(str(R.string.phone_unverified))
        waitFor("Add a phone number to your profile first")
        // A phone number is added through the API, not the UI, before asking again.
        assertTrue(runBlocking { repo().updateProfile(UpdateProfileRequest(phone = "+995 555 123456")) } is ApiResult.Ok)
        tap(str(R.string.phone_unverified))
        waitFor(str(R.string.notice_code_sent))
        // The stub holds a code for alice, so the request reached the server.
        assertNotNull(stub.phoneCode("alice"))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun accountIsDeletedOnlyWithItsPassword() {
        openSettings(R.string.settings_danger)
        waitFor(str(R.string.danger_delete_title))
        tap(str(R.string.danger_delete_title))
        tap(str(R.string.action_continue))
        waitFor(str(R.string.account_confirm_password_title))
        // The last text field is the password field of the confirmation dialog.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("wrong-pass")
        tap(str(R.string.danger_delete_title))
        waitFor("Wrong password")
        compose.onAllNodes(hasSetTextAction()).onLast().apply { performTextClearance(); performTextInput(PASSWORD) }
        tap(str(R.string.danger_delete_title))
        waitFor(str(R.string.auth_login_subtitle))
        // After deletion the old credentials must no longer log in.
        assertTrue(runBlocking { repo().login("alice", PASSWORD) } is ApiResult.Err)
    }

    @Test
    fun notificationSwitchesHideTheTextAndTurnOffGroups() {
        openSettings(R.string.settings_notifications)
        tap(str(R.string.notif_message_text))
        // Index 0 takes the first clickable row with the groups label, unlike tap, which takes the
        // last.
        compose.onAllNodes(hasText(str(R.string.tab_groups_full)) and hasClickAction())[0].performClick()
        // Both switches are read back from NotificationPrefs, so they must have been stored, not
        // just toggled on screen.
        compose.waitUntil(5_000) { !NotificationPrefs.showPreview(ctx) && !NotificationPrefs.groupsEnabled(ctx) }
        waitFor(str(R.string.notif_preview_hidden))
    }

    @Test
    fun privacyChoicesAreSavedToTheProfile() {
        openSettings(R.string.settings_privacy)
        tap(str(R.string.privacy_following_only))
        waitFor(str(R.string.notice_saved))
        tap(str(R.string.privacy_last_seen))
        // The server profile must end with whoCanMessage set to following and showLastSeen false.
        // It is polled because each choice is saved by its own request.
        compose.waitUntil(10_000) { runBlocking { (repo().me() as ApiResult.Ok).data }.let { it.whoCanMessage == "following" && !it.showLastSeen } }
    }
}
