package ru.pelvevex.app

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto
import java.io.File

/** Own profile, its editing (fields and avatar) and sharing it by QR, from MainActivity against the stand-in. */
class ProfileTest : AppTest() {
    private fun me(): UserDto = runBlocking { (AuthRepository(ctx).me() as ApiResult.Ok).data }

    private fun openSettings() {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(str(R.string.settings_title)).performClick()
        waitFor(str(R.string.settings_profile_account))
    }

    private fun openEdit() {
        openSettings()
        click(str(R.string.settings_profile_account))
        waitFor(str(R.string.birth_date))
    }

    @Test
    fun homeShowsOwnProfileWithCounters() {
        signUp("bob"); signUp("alice", "Alice Liddell")
        runBlocking { peer("bob").follow("alice") }
        launch()
        waitFor("Alice Liddell")
        waitFor(str(R.string.tab_followers))
        compose.waitUntil(15_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun qrScreenShowsOwnLinkAndCopiesId() {
        signUp("alice", "Alice Liddell")
        launch()
        openSettings()
        click("QR")
        waitFor("https://link.example/u/alice")
        click(str(R.string.action_copy_id))
        val clip = ctx.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("@alice", clip.getItemAt(0).text.toString())
    }

    @Test
    fun editedFieldsAreSavedAndShownAfterReload() {
        signUp("alice", "Alice Liddell")
        val first = launch()
        openEdit()
        type(0, "Tea at six")
        click(str(R.string.geo_country)); waitFor("Россия"); click("Россия")
        click(str(R.string.geo_city)); waitFor("Москва"); click("Москва")
        click(str(R.string.gender_female))
        type(1, "1990-12-31")
        click(str(R.string.action_save))
        waitFor(str(R.string.notice_saved))
        me().run {
            assertEquals(listOf("Tea at six", "RU", "524901", "female", "1990-12-31"), listOf(bio, countryCode, cityId, gender, birthDate))
        }
        first.close()
        launch()
        openEdit()
        waitFor("Tea at six"); waitFor("Москва"); waitFor("1990-12-31")
        // A bad date is the server's to refuse; the error is shown.
        type(1, "1990-13-45")
        click(str(R.string.action_save))
        waitFor("must look like")
    }
}
