package ru.pelvevex.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.view.Choreographer
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.provider.FirebaseInitProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.pelvevex.app.data.auth.ApiConfig
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthApi
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.LoginRequest
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.data.auth.RegisterRequest
import ru.pelvevex.app.data.cache.ChatCacheDb
import ru.pelvevex.app.ui.screens.StoryOverlay
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stub.backend.BackendStub

/**
 * Base of the app tests: MainActivity, as the launcher starts it, against a fresh backend stand-in
 * that the pelvevex.server setting points every host at.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    val stub = BackendStub()
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var ctx: Context
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        System.setProperty(ApiConfig.SERVER_PROPERTY, stub.start())
        ctx = ApplicationProvider.getApplicationContext()
        // AndroidViewModelFactory keeps the first Application it saw in a static field; each test
        // has a new one, so the view models would read the previous test's preferences.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // So does ChatCacheDb with its open database, which holds the previous test's messages.
        ChatCacheDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Android creates the manifest's providers at process start; Robolectric only on demand.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "ru.pelvevex.app.firebaseinitprovider")
        reviveUiDispatcher()
        // Under the Compose test rule a screen's coroutine resumes on the HTTP client's thread, where the
        // app's main dispatcher resumes it on the main thread; the navigation that follows checks for it.
        val platform = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = platform.executeOnDiskIO(runnable)
            override fun postToMainThread(runnable: Runnable) = platform.postToMainThread(runnable)
            // Room's own threads keep their check: it must not take them for the main thread
            override fun isMainThread() = !Thread.currentThread().name.startsWith("arch_disk_io")
        })
    }

    /**
     * Compose's AndroidUiDispatcher.Main exists once per JVM and keeps the Choreographer of the first test. A
     * dispatch still scheduled when a test ends is dropped with Robolectric's looper reset, and its flags then
     * stop every later dispatch, GlobalSnapshotManager's too, so that state changes are never applied and
     * Compose never gets idle (robolectric#7055, #9043): each test starts it on the current looper.
     */
    private fun reviveUiDispatcher() {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun set(name: String, value: Any) =
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.set(main, value)
        set("choreographer", Choreographer.getInstance())
        set("scheduledTrampolineDispatch", false)
        set("scheduledFrameDispatch", false)
        main.dispatch(EmptyCoroutineContext) {}
    }

    @After
    fun stopServer() {
        scenario?.close()
        // The story overlay is an app-wide object: an overlay a test left open would cover the next one.
        StoryOverlay.run { hide(); closeComposer(); closeCamera(); closeCloseFriends(); closeEditor() }
        Realtime.stop()
        ArchTaskExecutor.getInstance().setDelegate(null)
        runCatching { stub.shutdown() }
        System.clearProperty(ApiConfig.SERVER_PROPERTY)
    }

    fun launch(intent: Intent = Intent(ctx, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { scenario = it }

    fun str(id: Int, vararg args: Any): String = ctx.getString(id, *args)

    /** Waits until a node shows [text] (a part of its text is enough). */
    fun waitFor(text: String, timeoutMs: Long = 30_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Replaces with [text] the content of the [index]-th text field of the screen, counted from the top. */
    fun type(index: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[index].apply { performTextClearance(); performTextInput(text) }
    }

    /** Clicks the control that shows [text]. */
    fun click(text: String) {
        compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    }

    /**
     * Registers [vid] (password [PASSWORD]) and confirms the mail, which leaves this device signed in
     * as [vid]: sign up the peers first and the device's own user last.
     */
    fun signUp(vid: String, name: String = vid.uppercase()): Unit = runBlocking {
        val repo = AuthRepository(ctx)
        val email = "$vid@mail.test"
        assertTrue(repo.register(RegisterRequest(vid, name, email, PASSWORD, PASSWORD)) is ApiResult.Ok)
        assertTrue(repo.verifyEmail(stub.verifyToken(email)!!) is ApiResult.Ok)
    }

    /**
     * The stand-in's API as the account [vid] (signed up before), for a peer who acts while the app
     * runs; the device's own session is not touched.
     */
    fun peer(vid: String): AuthApi = runBlocking {
        val plain = api(null)
        val token = plain.login(LoginRequest(vid, PASSWORD)).body()!!.accessToken!!
        api(token)
    }

    private fun api(token: String?): AuthApi = Retrofit.Builder()
        .baseUrl(ApiConfig.baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AuthApi::class.java)

    companion object {
        const val PASSWORD = "secret-pass-1"
        /** The id of what the app saves into the [fakeGallery]. */
        const val SAVED = 1000L
    }

    /** A [w]×[h] PNG of one [color]. */
    fun png(color: Int, w: Int, h: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * The device's gallery: one [w]×[h] PNG a colour, in that order, with read access granted. A
     * provider's file descriptors can't be closed on this JVM (java.io is not opened to Robolectric),
     * so the photos' bytes come from the resolver's own stream registry.
     */
    fun fakeGallery(vararg colors: Int, w: Int = 64, h: Int = 64) {
        shadowOf(ctx.applicationContext as android.app.Application).grantPermissions(*ru.pelvevex.app.ui.screens.mediaPermissions())
        FakeMedia.photos = colors.size
        colors.forEachIndexed { i, c ->
            val bytes = png(c, w, h)
            shadowOf(ctx.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L)) { bytes.inputStream() }
        }
        // what the app saves to the gallery goes into one new item
        shadowOf(ctx.contentResolver).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SAVED)) { java.io.ByteArrayOutputStream() }
        Robolectric.setupContentProvider(FakeMedia::class.java, MediaStore.AUTHORITY)
    }

    /** The device gallery of [fakeGallery]: photos 1…[photos], newest first. */
    class FakeMedia : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val cols = projection ?: arrayOf(MediaStore.MediaColumns._ID)
            return MatrixCursor(cols).apply {
                if (uri.pathSegments.contains("images")) (1..photos).forEach { id -> addRow(cols.map { if (it == MediaStore.MediaColumns._ID) id.toLong() else 1_700_000_000L - id }) }
            }
        }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, SAVED)
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        companion object { var photos = 0 }
    }
}
