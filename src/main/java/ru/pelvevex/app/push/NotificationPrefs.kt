package ru.pelvevex.app.push

import android.content.Context
import android.content.SharedPreferences

/**
 * Local push-content preferences.
 *
 * Source of truth is this SharedPreferences store; [PelvevexMessagingService]
 * reads them at notify-time so behavior applies immediately on the next
 * delivered push — no re-registration required.
 */
object NotificationPrefs {

    /**
     * Renaming FILE or a key loses the stored choices, and both reads then fall back to their
     * default of true.
     */
    private const val FILE = "pelvevex_notif_prefs"
    private const val KEY_GROUPS = "groups_enabled"
    private const val KEY_PREVIEW = "show_preview"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Gate group/channel notifications on the receiving device.
     * DM pushes always pass this gate.
     */
    fun groupsEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_GROUPS, true)

    /**
     * apply() writes to disk in the background, but the in-memory value changes at once, so the
     * next push already reads it.
     */
    fun setGroupsEnabled(ctx: Context, enabled: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_GROUPS, enabled).apply()
    }

    fun setShowPreview(ctx: Context, show: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_PREVIEW, show).apply()
    }

    /**
     * When false, [PelvevexMessagingService] renders the generic hidden-preview
     * text instead of the message preview. Default true.
     */
    fun showPreview(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_PREVIEW, true)
}
