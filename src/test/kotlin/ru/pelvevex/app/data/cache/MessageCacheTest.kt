/*
 * Checks that MessageCache keeps each chat's messages in ChatCacheDb, so they survive when the
 * database singleton is dropped. It saves two chats and polls until the background writes show up.
 * It then swaps in a new ChatCacheDb instance by reflection and reads the same lists back.
 */
package ru.pelvevex.app.data.cache

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pelvevex.app.data.auth.MessageCache
import ru.pelvevex.app.data.auth.MessageDto
import ru.pelvevex.app.data.auth.ReactionDto

/** MessageCache writes through ChatCacheDb (Room finds ChatCacheDb_Impl) to a file that outlives the instance. */
@RunWith(RobolectricTestRunner::class)
class MessageCacheTest {

    /** Closes ChatCacheDb's singleton and forgets it, as a restart of the app would. */
    private fun dropDbInstance() {
        // Reads the private static instance field by reflection, and setting it to null makes the
        // next ChatCacheDb.get build a new instance.
        val f = ChatCacheDb::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (f.get(null) as ChatCacheDb?)?.close()
        f.set(null, null)
    }

    @Test
    fun keepsAndReturnsAChatsMessagesAcrossANewDbInstance() = runBlocking {
        // Starts with no open instance, whatever earlier tests left behind.
        dropDbInstance()
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val msgs = listOf(
            MessageDto(id = 7, body = "first", senderId = 1, createdAt = "2024-05-01T12:00:00Z"),
            MessageDto(id = 9, kind = "photo", body = "http://x/p.jpg", mine = true, reactions = listOf(ReactionDto("👍", 2, true))),
        )
        MessageCache.save(ctx, "alice", msgs)
        MessageCache.save(ctx, "bob", listOf(MessageDto(id = 8, body = "other chat")))
        // save() writes in the background; wait for both chats to land.
        var tries = 0
        // Polls at most 100 times, 50 ms apart (about 5 s in all), and the assertions run after
        // that either way.
        while (tries++ < 100 && (MessageCache.loadAsync(ctx, "alice").size < 2 || MessageCache.loadAsync(ctx, "bob").isEmpty())) delay(50)
        assertEquals(msgs, MessageCache.loadAsync(ctx, "alice"))

        val before = ChatCacheDb.get(ctx)
        dropDbInstance()
        // A different object proves that the reads below come from the database file and not from
        // the old instance.
        assertNotSame(before, ChatCacheDb.get(ctx))
        assertEquals(msgs, MessageCache.loadAsync(ctx, "alice"))
        assertEquals(listOf(8L), MessageCache.loadAsync(ctx, "bob").map { it.id })
        assertTrue(MessageCache.loadAsync(ctx, "nobody").isEmpty())
        dropDbInstance()
    }
}
