package ru.pelvevex.app.data.auth

import android.content.Context
import ru.pelvevex.app.R

/**
 * Дата сообщения в виде dd.MM.yyyy. iso — время в UTC вида "yyyy-MM-dd'T'HH:mm:ss…",
 * разбираются только первые 19 символов (без суффикса "Z"/смещения).
 * Пусто, если не разобрать.
 */
fun formatMsgDate(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        // take(19) drops fractional seconds and any zone suffix, so the remaining text is always
        // read as UTC.
        val d = input.parse(iso.take(19)) ?: return ""
        // Дата — всегда в виде dd.MM.yyyy, в часовом поясе устройства.
        java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.getDefault()).format(d)
    } catch (e: Exception) {
        ""
    }
}

/** Первая локаль из конфигурации ресурсов контекста, иначе локаль по умолчанию — для
 * локализованных форматов дат ("вторник, 22 июня" / "Tuesday, 22 June"). */
private fun appLocale(ctx: Context): java.util.Locale =
    ctx.resources.configuration.locales.let { if (!it.isEmpty) it[0] else null }
        ?: java.util.Locale.getDefault()

/** Длинный формат даты ("Вторник, 22 июня 2024" / "Tuesday, 22 June 2024") с заглавной
 * первой буквой — на языке appLocale. Пусто если не разобрать. */
fun formatMsgDateLong(ctx: Context, iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        val d = input.parse(iso.take(19)) ?: return ""
        val s = java.text.SimpleDateFormat("EEEE, d MMMM yyyy", appLocale(ctx)).format(d)
        // Some locales give the weekday in lower case, so only the first character is raised.
        // uppercase() returns a String in case one character becomes several.
        if (s.isEmpty()) s else s[0].uppercase() + s.substring(1)
    } catch (e: Exception) {
        ""
    }
}

/** Message time as HH:mm (no seconds, no date) in the device's time zone. The same UTC input assumption. */
fun formatMsgTime(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        val d = input.parse(iso.take(19)) ?: return ""
        // Clock time — fixed HH:mm pattern.
        java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(d)
    } catch (e: Exception) {
        ""
    }
}

/** Is the person online? — true when the last-seen time is less than 2 minutes ago.
 * False when the time is missing or can't be parsed. */
fun isOnlineByLastSeen(iso: String?): Boolean {
    if (iso.isNullOrBlank()) return false
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        val d = input.parse(iso.take(19)) ?: return false
        (System.currentTimeMillis() - d.time) < 120_000 // <2 min = online
    } catch (e: Exception) { false }
}

/** Last-seen status text: "online" / minutes ago / hours ago / a date and time;
 * when unknown or unparsable, "recently". The prefix is chosen by gender
 * ("male"/"female"/other). All strings come from R.string. */
fun lastSeenText(ctx: Context, iso: String?, gender: String? = null): String {
    // The prefix is resolved first because every return, including the fallbacks, passes it to the
    // string.
    val who = ctx.getString(
        when (gender) {
            "male" -> R.string.last_seen_prefix_m
            "female" -> R.string.last_seen_prefix_f
            else -> R.string.last_seen_prefix_any
        }
    )
    if (iso.isNullOrBlank()) return ctx.getString(R.string.last_seen_recent, who)
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        val d = input.parse(iso.take(19)) ?: return ctx.getString(R.string.last_seen_recent, who)
        val diff = System.currentTimeMillis() - d.time
        // Integer division rounds down, so 119 s gives 1 min. A last-seen time in the future gives
        // 0 and counts as online.
        val min = diff / 60_000
        when {
            min < 1 -> ctx.getString(R.string.last_seen_online, who)
            min < 60 -> ctx.getString(R.string.last_seen_min, who, min)
            // Hours round down as well, so 119 min shows as 1 hour.
            min < 24 * 60 -> ctx.getString(R.string.last_seen_hours, who, min / 60)
            // A day or more: prefix plus date/time using the pattern from resources.
            else -> ctx.getString(R.string.last_seen_at, who) + " " +
                java.text.SimpleDateFormat(ctx.getString(R.string.date_pattern_day_time), appLocale(ctx)).format(d)
        }
    } catch (e: Exception) {
        ctx.getString(R.string.last_seen_recent, who)
    }
}

/** Day divider: its day key and label (Pair(key, label)) — for splitting the history
 * into days. The label is 'Today'/'Yesterday'/'22 July'/'22 July 2023' (year only if not the current one).
 * Pair(-1, "") when the time is missing or can't be parsed. */
fun msgDay(ctx: Context, iso: String?): Pair<Long, String> {
    if (iso.isNullOrBlank()) return Pair(-1L, "")
    return try {
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        val d = input.parse(iso.take(19)) ?: return Pair(-1L, "")
        // Calendar.getInstance uses the device time zone, so the day, today and yesterday are all
        // local days even though the input is UTC.
        val cal = java.util.Calendar.getInstance().apply { time = d }
        val y = cal.get(java.util.Calendar.YEAR)
        val m = cal.get(java.util.Calendar.MONTH)
        val day = cal.get(java.util.Calendar.DAY_OF_MONTH)
        val key = dayKey(cal)
        val now = java.util.Calendar.getInstance()
        val nowYear = now.get(java.util.Calendar.YEAR)
        val todayKey = dayKey(now)
        // Yesterday is found by stepping the calendar back one day, not by todayKey − 1, because
        // keys jump across month and year boundaries.
        now.add(java.util.Calendar.DAY_OF_MONTH, -1)
        val yesterdayKey = dayKey(now)
        val label = when {
            key == todayKey -> ctx.getString(R.string.date_today)
            key == yesterdayKey -> ctx.getString(R.string.date_yesterday)
            else -> {
                // Month names in the genitive case, taken from the localized string array.
                val months = ctx.resources.getStringArray(R.array.months_genitive)
                // The array is indexed by the 0-based month and needs 12 entries. A shorter array
                // throws, and the catch turns that into Pair(-1, "").
                if (y == nowYear)
                    "$day ${months[m]}" else "$day ${months[m]} $y"
            }
        }
        Pair(key, label)
    } catch (e: Exception) {
        Pair(-1L, "")
    }
}

/**
 * Month is 0-based and 372 = 12 × 31, so every calendar day gets a distinct key that sorts
 * chronologically. For example, 5 March 2024 gives 2024·372 + 2·31 + 5 = 752995. Keys skip values
 * at month ends, so they are not consecutive.
 */
private fun dayKey(c: java.util.Calendar): Long =
    c.get(java.util.Calendar.YEAR) * 372L + c.get(java.util.Calendar.MONTH) * 31 + c.get(java.util.Calendar.DAY_OF_MONTH)
