/*
 * Checks under Robolectric that every AppLang resolves its localized resources through AppLocale.
 * For each language, contextFor stores the choice and wraps the application context. The test then
 * reads both month arrays, a plural and the chat day label from that context, and collects the
 * today label. Afterwards the first two languages are pinned to Russian and English text, and the
 * third must differ from both.
 */
package ru.pelvevex.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pelvevex.app.data.auth.msgDay
import ru.pelvevex.app.data.locale.AppLang
import ru.pelvevex.app.data.locale.AppLocale

/** Each language AppLocale offers resolves its strings, plurals and month arrays through R.java's ids. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /**
     * Saves lang as the chosen language and returns the application context wrapped by AppLocale.
     */
    private fun contextFor(lang: AppLang): Context {
        val app = ApplicationProvider.getApplicationContext<Context>()
        AppLocale.save(app, lang)
        return AppLocale.wrap(app)
    }

    @Test
    fun everyLanguageResolvesStringsPluralsAndMonths() {
        val titles = AppLang.values().map { lang ->
            val ctx = contextFor(lang)
            val res = ctx.resources
            assertEquals(12, res.getStringArray(R.array.months_full).size)
            val months = res.getStringArray(R.array.months_genitive)
            // The expected day key is year*372 + zero-based month*31 + day. For 2023-12-05 that is
            // 752556 + 341 + 5 = 752902, and the label uses months[11], December's genitive form.
            // Because 372 is 12*31, the keys sort by date.
            assertEquals(12, months.size)
            assertTrue(res.getQuantityString(R.plurals.members_count, 5, 5).contains("5"))
            // The day divider of the chat reads the genitive month from the array.
            assertEquals(Pair(2023L * 372 + 11 * 31 + 5, "5 ${months[11]} 2023"), msgDay(ctx, "2023-12-05T12:00:00Z"))
            ctx.getString(R.string.date_today)
        }
        // The order of AppLang.values() matters: the first language must read Сегодня and the
        // second Today.
        assertEquals("Сегодня", titles[0])
        assertEquals("Today", titles[1])
        assertNotEquals(titles[0], titles[2])
        assertNotEquals(titles[1], titles[2])
    }
}
