/*
 * Drives MainActivity through sign-up, sign-in, the mailed verify and reset links, deep links and
 * push extras, and checks each outcome on screen and again through AuthRepository or the tokens
 * that `stub` recorded. Each test first sets up accounts, tokens or mails directly, then launches,
 * because the tests show that a token present at launch decides whether home or the login form
 * appears. The steps run in a fixed order: set up, launch with an optional intent, wait for a
 * text, then assert server or storage state with blocking calls.
 */
package ru.pelvevex.app

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CreateGroupRequest
import ru.pelvevex.app.data.auth.RegisterRequest
import ru.pelvevex.app.data.auth.TokenStorage

/** Sign-up, sign-in, the mailed links and the session, from MainActivity against the backend stand-in. */
class AuthFlowTest : AppTest() {
    private fun link(path: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example$path"), ctx, MainActivity::class.java)

    /**
     * Signs in through a fresh repository outside the UI and blocks until the ApiResult is back;
     * tests compare it with ApiResult.Ok holding the login name.
     */
    private fun login(identifier: String, password: String) = runBlocking { AuthRepository(ctx).login(identifier, password) }

    @Test
    fun savedSessionOpensHome() {
        // signUp leaves a session behind, so the app opens on home showing the display name
        // instead of the login form.
        signUp("alice", "Alice Liddell")
        launch()
        waitFor("Alice Liddell")
    }

    @Test
    fun deadSessionLogsOut() {
        // A token the server does not know: the app falls back to the login screen and then drops
        // the stored token.
        TokenStorage(ctx).saveToken("no-such-token")
        launch()
        waitFor(str(R.string.auth_login_subtitle))
        // The token is cleared some time after the screen appears, so this polls for up to five
        // seconds instead of asserting once.
        compose.waitUntil(5_000) { !AuthRepository(ctx).hasToken() }
    }

    @Test
    fun registerChecksTheFormThenSendsTheMail() {
        launch()
        waitFor(str(R.string.auth_login_subtitle))
        click(str(R.string.auth_register))
        waitFor(str(R.string.auth_register_subtitle))
        // The empty form is submitted first, so the blank-field error is checked before any other
        // rule.
        click(str(R.string.auth_do_register))
        waitFor(str(R.string.err_fill_all))
        // The field indexes follow the form: login, name, mail, password and repeat; the passwords
        // differ, so the mismatch fails before the length of "short" is checked.
        type(0, "bob"); type(1, "Bob"); type(2, "bob@mail.test"); type(3, "short"); type(4, "other")
        click(str(R.string.auth_do_register))
        waitFor(str(R.string.err_passwords_mismatch))
        type(4, "short")
        click(str(R.string.auth_do_register))
        // With both fields now "short", only the minimum-length rule is left to fail.
        waitFor(str(R.string.err_password_min))
        type(3, PASSWORD); type(4, PASSWORD)
        click(str(R.string.auth_do_register))
        waitFor(str(R.string.auth_register_done_title))
        // A verification token recorded for the address shows that the mail went out.
        assertNotNull(stub.verifyToken("bob@mail.test"))
    }

    @Test
    fun verifyLinkConfirmsTheMail() {
        runBlocking { AuthRepository(ctx).register(RegisterRequest("carol", "Carol", "carol@mail.test", PASSWORD, PASSWORD)) }
        // Registered through the repository but not yet confirmed, carol cannot sign in.
        assertTrue(login("carol", PASSWORD) is ApiResult.Err)
        // The link carries the token the stub recorded; opening it ends on the login form, and
        // after that the same credentials succeed.
        launch(link("/app/verify?token=${stub.verifyToken("carol@mail.test")}"))
        waitFor(str(R.string.auth_login_subtitle))
        assertEquals(ApiResult.Ok("carol"), login("carol", PASSWORD))
    }

    @Test
    fun loginRefusesBlankFieldsShowsTheServersTextAndOpensHome() {
        signUp("dave", "Dave Bowman")
        AuthRepository(ctx).logout()
        launch()
        waitFor(str(R.string.auth_login_subtitle))
        click(str(R.string.auth_sign_in))
        // Both fields are blank here, so the local error shows.
        waitFor(str(R.string.err_fill_login_password))
        type(0, "dave"); type(1, "wrong-password")
        click(str(R.string.auth_sign_in))
        // The text comes from the server's answer, not from a string resource.
        waitFor("Wrong login or password")
        type(1, PASSWORD)
        click(str(R.string.auth_sign_in))
        waitFor("Dave Bowman")
        assertTrue(AuthRepository(ctx).hasToken())
    }

    @Test
    fun loginWithoutRememberMeLastsOnlyThisRun() {
        signUp("dave", "Dave Bowman")
        AuthRepository(ctx).logout()
        launch()
        waitFor(str(R.string.auth_login_subtitle))
        type(0, "dave"); type(1, PASSWORD)
        // The option starts ticked, so one click on its label turns it off.
        click(str(R.string.auth_remember_me))
        click(str(R.string.auth_sign_in))
        waitFor("Dave Bowman")
        // a new process starts without the token held in memory
        TokenStorage::class.java.getDeclaredField("memToken").apply { isAccessible = true }.set(null, null)
        // With remember-me off and the static copy cleared, the repository finds no token left.
        assertFalse(AuthRepository(ctx).hasToken())
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        signUp("erin")
        AuthRepository(ctx).logout()
        launch()
        waitFor(str(R.string.auth_login_subtitle))
        click(str(R.string.auth_forgot))
        waitFor(str(R.string.auth_forgot_subtitle))
        type(0, "erin@mail.test")
        click(str(R.string.auth_send_email))
        waitFor("we sent a link to reset the password")
        assertNotNull(stub.resetToken("erin@mail.test"))
    }

    @Test
    fun resetLinkSetsTheNewPassword() {
        signUp("frank")
        AuthRepository(ctx).logout()
        // Asking for the reset mail directly gives the stub a reset token to put in the link.
        runBlocking { AuthRepository(ctx).forgotPassword("frank@mail.test") }
        launch(link("/app/reset?token=${stub.resetToken("frank@mail.test")}"))
        waitFor(str(R.string.auth_new_password_subtitle))
        type(0, "brand-new-pass"); type(1, "brand-new-pass")
        click(str(R.string.action_save))
        waitFor(str(R.string.auth_password_changed_title))
        // The new password works for a login outside the UI.
        assertEquals(ApiResult.Ok("frank"), login("frank", "brand-new-pass"))
    }

    @Test
    fun joinLinkJoinsTheGroupOnceSignedIn() {
        signUp("gina")
        val gina = peer("gina")
        // gina makes the group and its invite through her API; hank signs up last, so his is the
        // session the app opens with.
        val chatId = runBlocking { gina.createGroup(CreateGroupRequest("Book club", emptyList())).body()!!.chatId }
        val token = runBlocking { gina.getInvite(chatId).body()!!.token }
        signUp("hank")
        launch(link("/join/$token"))
        waitFor("Book club")
        val mine = runBlocking { AuthRepository(ctx).getChatsAndFolders() }
        // The server lists the group among hank's, so the join really happened and is not only
        // shown on screen.
        assertTrue((mine as ApiResult.Ok).data.groups.any { it.chatId == chatId })
    }

    @Test
    fun profileLinkOpensTheUserPage() {
        signUp("ivy", "Ivy Green")
        signUp("jack")
        // The path keeps the handle's @; jack, signed up last, is the viewer who opens ivy's page.
        launch(link("/u/@ivy"))
        waitFor("Ivy Green")
    }

    @Test
    fun tappedPushOpensItsChat() {
        signUp("kate", "Kate Bush")
        signUp("liam")
        // The extras chatVid and chatName open that chat directly when the activity starts, with
        // no tap in the list.
        launch(Intent(ctx, MainActivity::class.java).putExtra("chatVid", "kate").putExtra("chatName", "Kate Bush"))
        waitFor("Kate Bush")
    }
}
