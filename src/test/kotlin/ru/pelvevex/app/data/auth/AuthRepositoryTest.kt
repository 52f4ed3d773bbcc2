/*
 * Runs AuthRepository on Robolectric against a fresh BackendStub for each test. setUp starts the
 * stub and puts its origin into the server property before it builds the repository. tearDown
 * stops the stub and clears the property. signUp registers a user and then confirms the e-mail,
 * taking the token straight from the stub, so each test begins signed in as the last user it
 * signed up.
 */
package ru.pelvevex.app.data.auth

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.BackendStub

/** AuthRepository against the backend stand-in, reached through the pelvevex.server setting. */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val stub = BackendStub()
    private lateinit var ctx: Context
    private lateinit var repo: AuthRepository

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SERVER_PROPERTY, stub.start())
        ctx = ApplicationProvider.getApplicationContext()
        repo = AuthRepository(ctx)
    }

    @After
    fun tearDown() {
        // runCatching lets the property still be cleared when shutdown throws, as it can after
        // networkFailureGivesErr has already stopped the stub.
        runCatching { stub.shutdown() }
        System.clearProperty(ApiConfig.SERVER_PROPERTY)
    }

    /** Registers [vid] and confirms the e-mail, which signs the repository in as [vid]. */
    private suspend fun signUp(vid: String) {
        val email = "$vid@mail.test"
        // The fixed password has 10 characters, past the stub's 8-character minimum, and is sent
        // twice so the repeat check passes.
        assertTrue(repo.register(RegisterRequest(vid, vid.uppercase(), email, PASSWORD, PASSWORD)) is ApiResult.Ok)
        // The stub keeps the token instead of mailing it, and !! fails the test if no token was
        // issued.
        assertTrue(repo.verifyEmail(stub.verifyToken(email)!!) is ApiResult.Ok)
    }

    @Test
    fun networkFailureGivesErr() = runBlocking {
        signUp("carol")
        stub.shutdown()
        val r = repo.me()
        assertTrue(r is ApiResult.Err)
        assertTrue((r as ApiResult.Err).message.isNotBlank())
        // A failed check does not sign the user out by itself.
        assertTrue(repo.hasToken())
    }

    @Test
    fun uploadReportsProgressAndTheMessageComesBack() = runBlocking {
        signUp("dave")
        signUp("erin")
        // The repository is now signed in as erin, so this opens erin's direct chat with dave.
        val chatId = (repo.createDirect("dave") as ApiResult.Ok).data.chatId
        val photo = File(ctx.cacheDir, "noise.jpg").apply { writeNoiseJpeg(this, 320, 240) }
        val progress = mutableListOf<Float>()

        val r = repo.sendPhoto(chatId, Uri.fromFile(photo), { progress += it }, caption = "hi")

        val msg = (r as ApiResult.Ok).data
        assertEquals("photo", msg.kind)
        assertEquals("hi", msg.caption)
        assertEquals(photo.length(), msg.fileSize)
        assertEquals(320 to 240, msg.width to msg.height)
        // There must be more than one report, none may go backwards, and the last must be exactly
        // 1.
        assertTrue(progress.size > 1)
        assertEquals(progress.sorted(), progress)
        assertEquals(1f, progress.last())
        val listed = (repo.getMessages(chatId) as ApiResult.Ok).data.messages
        assertEquals(listOf(msg.id), listed.map { it.id })
    }

    private fun writeNoiseJpeg(file: File, w: Int, h: Int) {
        val rnd = Random(1)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        // nextInt(0xFFFFFF) yields 0 to 0xFFFFFE, and seed 1 gives the same image on every run.
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, rnd.nextInt(0xFFFFFF))
        ImageIO.write(img, "jpg", file)
    }

    private companion object {
        const val PASSWORD = "secret-123"
    }
}
