package ru.pelvevex.app.data.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Зашифрованное хранение токена и своего pelvevexId (Android Keystore).
 * Если шифрование недоступно, используются обычные prefs.
 */
class TokenStorage(context: Context) {

    private val appContext = context.applicationContext

    private val prefs: SharedPreferences = createPrefs(appContext)

    private fun buildEncrypted(ctx: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(ctx)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            ctx,
            SECURE_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private fun deletePrefsFile(ctx: Context, name: String) {
        ctx.deleteSharedPreferences(name)
    }

    /**
     * Tries encrypted prefs. On failure, deletes the secure file, losing any saved token and id,
     * and retries once. Plain prefs are the last resort.
     */
    private fun createPrefs(ctx: Context): SharedPreferences {
        return try {
            buildEncrypted(ctx)
        } catch (_: Exception) {
            try {
                deletePrefsFile(ctx, SECURE_FILE)
                buildEncrypted(ctx)
            } catch (_: Exception) {
                // This file is unencrypted and never holds values written to the secure file.
                ctx.getSharedPreferences(FALLBACK_FILE, Context.MODE_PRIVATE)
            }
        }
    }

    fun clear() {
        // The cache is shared by all instances, so clearing it here affects every one of them.
        memVid = null
        memToken = null
        prefs.edit().remove(KEY_TOKEN).remove(KEY_PELVEVEX_ID).apply()
    }

    /** Токен доступа. null если его нет или чтение не удалось. */
    fun getToken(): String? = memToken ?: try {
        prefs.getString(KEY_TOKEN, null)
    } catch (_: Exception) {
        null
    }

    /** Свой pelvevexId. Сначала берём из памяти, потом из prefs. */
    fun getPelvevexId(): String {
        memVid?.let { return it }
        val stored = try {
            prefs.getString(KEY_PELVEVEX_ID, null)
        } catch (_: Exception) {
            null
        }.orEmpty()
        val clean = normalizeVid(stored)
        // Blank results are not cached, so the next call reads prefs again.
        if (clean.isNotBlank()) memVid = clean
        return clean
    }

    fun hasToken(): Boolean = !getToken().isNullOrBlank()

    /** Without [persist] the token is held in memory only and is gone when the process ends. */
    fun saveToken(token: String, persist: Boolean = true) {
        memToken = token.takeUnless { persist }
        prefs.edit().apply { if (persist) putString(KEY_TOKEN, token) else remove(KEY_TOKEN) }.apply()
    }

    fun savePelvevexId(vid: String) {
        val clean = normalizeVid(vid)
        // A blank id never overwrites a stored one, and an unchanged id skips the write.
        if (clean.isBlank() || clean == memVid) return
        memVid = clean
        prefs.edit().putString(KEY_PELVEVEX_ID, clean).apply()
    }

    companion object {
        private const val SECURE_FILE = "pelvevex_secure_prefs"
        private const val FALLBACK_FILE = "pelvevex_prefs"
        private const val KEY_TOKEN = "access_token"
        private const val KEY_PELVEVEX_ID = "my_pelvevex_id"

        /** Первый экземпляр читает диск, дальше из памяти. */
        @Volatile
        private var memVid: String? = null

        /** A token saved for this run only (sign-in without "remember me"). */
        @Volatile
        private var memToken: String? = null

        fun normalizeVid(v: String): String {
            // Example: "  @Alice " becomes "alice".
            return v.trim().removePrefix("@").lowercase()
        }

        fun myPelvevexId(context: Context): String {
            // A new storage, which opens prefs, is built only while the cache is empty.
            return memVid ?: TokenStorage(context).getPelvevexId()
        }
    }
}
