package ru.pelvevex.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.pelvevex.app.MainActivity
import ru.pelvevex.app.R

/**
 * Group/channel pushes carry data["isGroup"] == "1"; when the user has group
 * notifications disabled ([NotificationPrefs.groupsEnabled]) they are dropped
 * BEFORE building a notification. The foreground gate (app in use → no push)
 * is the first check.
 *
 * When [NotificationPrefs.showPreview] is off, the text is rendered as the
 * generic hidden-preview string instead of the message preview.
 *
 * Grouped notifications use a separate channel from DM notifications.
 */
class PelvevexMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Creates the DM and group channels when missing. Called on every push and once a session
         * starts, so the notification settings can open either channel before the first push.
         */
        fun ensureChannels(ctx: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = ctx.getSystemService(NotificationManager::class.java)
            val alertUri = Uri.parse("android.resource://" + ctx.packageName + "/" + R.raw.notify)
            // Clean up the legacy (now unused) channel.
            runCatching { nm.deleteNotificationChannel("pelvevex_messages") }
            for (isGroup in listOf(false, true)) {
                val channelId = if (isGroup) "pelvevex_groups_v1" else "pelvevex_messages_v2"
                // FCM payloads are high-priority, so use IMPORTANCE_HIGH for reliable sound.
                if (nm.getNotificationChannel(channelId) != null) continue
                val audio = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                val ch = NotificationChannel(
                    channelId,
                    ctx.getString(if (isGroup) R.string.tab_groups_full else R.string.content_messages),
                    NotificationManager.IMPORTANCE_HIGH
                )
                ch.setSound(alertUri, audio)
                ch.enableVibration(true)
                // Once a channel exists, its sound and importance stay as first created, so
                // changing them needs a new channelId.
                nm.createNotificationChannel(ch)
            }
        }
    }

    private fun showNotification(title: String, text: String, vid: String, name: String, isGroup: Boolean) {
        // A separate channel for group/channel pushes, distinct from DMs.
        val channelId = if (isGroup) "pelvevex_groups_v1" else "pelvevex_messages_v2"
        val nm = getSystemService(NotificationManager::class.java)

        // The sound is a raw resource of this package. It is set on the channel for API 26+ and on
        // the builder, which older APIs use.
        val alertUri = Uri.parse(
            "android.resource://" + packageName + "/" + R.raw.notify
        )

        ensureChannels(this)

        // Tap opens the chat: the peer PelvevexID + name from the FCM data are
        // passed to MainActivity.
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("chatVid", vid)
            putExtra("chatName", name)
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands it these extras
            // instead of stacking a new one. NEW_TASK is needed to start it from a service.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // A real requestCode per chat keeps two simultaneous notifications
        // from two different peers pointing at the right chat (a shared
        // requestCode would make the second PendingIntent overwrite the
        // first's extras).
        val notificationId = if (vid.isNotEmpty()) vid.hashCode() else 1
        // All pushes with an empty vid share id 1 and replace each other. Distinct vids with equal
        // hashCodes also share one entry.
        val pending = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_nav_chats)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(alertUri)
        // Each chat gets its own notification entry in both DM and group modes.
        nm.notify(notificationId, builder.build())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The foreground WebSocket owns delivery while the app is in use;
        // FCM must not produce a second notification (double delivery).
        if (AppState.isForeground) return

        val data = message.data

        // User opted out of group/channel notifications on this device.
        val isGroup = data["isGroup"] == "1"
        // Prefs are read on each push, so a toggle applies to the next one; DMs skip this check.
        if (isGroup && !NotificationPrefs.groupsEnabled(this)) return

        // Title is the peer/group display NAME, falling back to the
        // product name (never a raw opaque id).
        val name = data["fromName"].orEmpty()
        // ifBlank also catches whitespace-only names, but the tap intent still gets the raw name.
        val title = name.ifBlank { "PelveVex" }
        // PelvevexID of the peer — used as the notification's per-chat
        // requestCode and passed to the tap intent.
        val vid = data["fromPelvevexId"].orEmpty()
        val body = if (data["type"] == "reaction") {
            // Reaction events render as "<emoji> reacted"; no message
            // preview is available for them.
            val emoji = data["emoji"].orEmpty()
            getString(R.string.event_reacted, emoji)
        } else {
            // A blank preview falls back to the hidden-preview text even when showPreview is on.
            data["preview"].orEmpty().ifBlank { getString(R.string.notif_preview_hidden) }
        }
        // Privacy mode — hide the content preview when off.
        val finalBody = if (NotificationPrefs.showPreview(this)) body
        else getString(R.string.notif_preview_hidden)
        showNotification(title, finalBody, vid, name, isGroup)
    }

    override fun onNewToken(token: String) {
        // Rotation event: same server sync as the launch path.
        // DeviceRegistrar.onNewToken owns its own app-lived IO coroutine and
        // swallows errors — this service has no coroutine scope of its own.
        DeviceRegistrar.onNewToken(this, token)
    }
}
