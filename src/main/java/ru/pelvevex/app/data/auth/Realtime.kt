/*
 * Keeps a single tracked OkHttp WebSocket, authenticated with the stored token, and turns each
 * incoming JSON envelope into a typed event on one of several SharedFlows, chosen by its type
 * field. start stores the application context and calls connect. connect and release both hold the
 * object's lock, so ws only ever names the current socket. When that socket closes or fails, its
 * listener clears ws and scheduleReconnect tries again after three seconds, unless stop was
 * called. stop closes the socket first, so its later callbacks neither clear a newer socket nor
 * reconnect.
 */
package ru.pelvevex.app.data.auth

import android.content.Context
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Single persistent WebSocket connection for receiving real-time events.
 * Emits on SharedFlows the UI can observe. Auto-reconnects on disconnect
 * (3s delay).
 */
object Realtime {
    private const val WS_URL = "wss://chat.example/ws"
    /**
     * OkHttp sends a ping every 25 seconds; a missed pong fails the socket, which reaches
     * onFailure and so a reconnect.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(25, TimeUnit.SECONDS)
        .build()
    internal val gson = Gson()

    /**
     * SupervisorJob keeps one failed reconnect coroutine from cancelling the scope and every later
     * reconnect.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Null while disconnected; connect opens a socket only when this is null, and sendTyping
     * treats null as offline.
     */
    @Volatile private var ws: WebSocket? = null
    /**
     * Holds only the application context, so an Activity passed to start is not kept alive;
     * connect needs it to read the token.
     */
    private var appContext: Context? = null
    /**
     * Set by stop and cleared by start; checked before connecting and on both sides of the
     * reconnect delay.
     */
    @Volatile private var stopped = false

    /** Chat currently open in the UI. */
    @Volatile var currentChatId: Long = 0
    @Volatile var currentChatVid: String? = null

    /**
     * This flow and the others below have no replay, so events emitted while nobody collects are
     * lost. tryEmit never suspends: when a collector lags and the extra slots are full, the event
     * is dropped rather than blocking the socket thread.
     */
    private val _events = MutableSharedFlow<RealtimeMessage>(extraBufferCapacity = 32)
    val events: SharedFlow<RealtimeMessage> = _events

    // In-app notifications delivered over the same /ws connection, typed as the envelope's event.
    private val _notifications = MutableSharedFlow<RealtimeNotification>(extraBufferCapacity = 16)
    val notifications: SharedFlow<RealtimeNotification> = _notifications
    private val _deleted = MutableSharedFlow<RealtimeDeleted>(extraBufferCapacity = 32)
    val deleted: SharedFlow<RealtimeDeleted> = _deleted
    private val _typing = MutableSharedFlow<RealtimeTyping>(extraBufferCapacity = 32)
    val typing: SharedFlow<RealtimeTyping> = _typing
    private val _read = MutableSharedFlow<RealtimeRead>(extraBufferCapacity = 32)
    val read: SharedFlow<RealtimeRead> = _read
    private val _edited = MutableSharedFlow<RealtimeEdited>(extraBufferCapacity = 32)
    val edited: SharedFlow<RealtimeEdited> = _edited
    private val _pins = MutableSharedFlow<RealtimePins>(extraBufferCapacity = 32)
    val pins: SharedFlow<RealtimePins> = _pins
    private val _played = MutableSharedFlow<RealtimePlayed>(extraBufferCapacity = 32)
    val played: SharedFlow<RealtimePlayed> = _played
    private val _reactions = MutableSharedFlow<RealtimeReaction>(extraBufferCapacity = 32)
    val reactions: SharedFlow<RealtimeReaction> = _reactions
    // Emitted on the server's explicit `connected` envelope.
    private val _connected = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val connected: SharedFlow<Unit> = _connected
    private val _presence = MutableSharedFlow<RealtimePresence>(extraBufferCapacity = 32)
    val presence: SharedFlow<RealtimePresence> = _presence
    private val _group = MutableSharedFlow<RealtimeGroup>(extraBufferCapacity = 32)
    val group: SharedFlow<RealtimeGroup> = _group

    /**
     * Can be called again after stop, since it clears the flag; while a socket is tracked, connect
     * opens no second one.
     */
    fun start(context: Context) {
        appContext = context.applicationContext
        stopped = false
        connect()
    }

    fun stop() {
        stopped = true
        // 1000 is the normal-closure code. ws is cleared at once, so sendTyping stops sending and
        // this socket's later callback fails the release check.
        ws?.close(1000, null)
        ws = null
    }

    fun sendTyping(toChatId: Long, action: String) {
        // Without a tracked socket the typing event is skipped, not queued.
        val socket = ws ?: return
        // For example, toChatId 5 and action "text" give
        // {"type":"typing","toChatId":5,"action":"text"}; send errors are swallowed.
        val payload = gson.toJson(mapOf("type" to "typing", "toChatId" to toChatId, "action" to action))
        runCatching { socket.send(payload) }
    }

    @Synchronized
    private fun connect() {
        // This check runs under the lock, so a reconnect coroutine racing start cannot open a
        // second tracked socket.
        if (stopped || ws != null) return
        val ctx = appContext ?: return
        // With no context or no stored token it returns without a socket; no listener then exists,
        // so nothing retries until start runs again.
        val token = TokenStorage(ctx).getToken() ?: return
        val req = Request.Builder().url("${ApiConfig.at(WS_URL)}?token=$token").build()
        ws = client.newWebSocket(req, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    // An envelope that matches no branch, such as "message" with a null message,
                    // is ignored; parse errors and exceptions in the branches are swallowed by the
                    // catch below.
                    val env = gson.fromJson(text, RtEnvelope::class.java)
                    when {
                        env.type == "message" && env.message != null -> {
                            _events.tryEmit(
                                RealtimeMessage(
                                    env.chatId,
                                    env.fromName ?: "",
                                    env.fromPelvevexId ?: "",
                                    env.fromAvatarUrl,
                                    env.preview ?: "",
                                    env.message,
                                    env.muted,
                                    env.isGroup,
                                    env.chatTitle ?: "",
                                    env.chatAvatarUrl,
                                )
                            )
                        }
                        // Every type with the group_ prefix is caught here, so branches placed
                        // after this one never see such types.
                        env.type.startsWith("group_") -> {
                            _group.tryEmit(RealtimeGroup(
                                type = env.type,
                                chatId = env.chatId,
                                title = env.title ?: "",
                                role = env.role ?: "",
                                banned = env.banned,
                            ))
                        }
                        // A deleted event with null or empty ids emits nothing.
                        env.type == "deleted" && env.ids != null && env.ids.isNotEmpty() -> {
                            _deleted.tryEmit(RealtimeDeleted(env.chatId, env.ids))
                        }
                        env.type == "typing" -> {
                            _typing.tryEmit(RealtimeTyping(env.chatId,
                                env.fromPelvevexId ?: "", env.fromName ?: "",
                                env.action ?: "text"))
                        }
                        env.type == "read" -> {
                            _read.tryEmit(RealtimeRead(env.chatId, env.lastReadId))
                        }
                        env.type == "edited" && env.message != null -> {
                            _edited.tryEmit(RealtimeEdited(env.chatId, env.message))
                        }
                        // Absent pin lists become empty lists, so collectors always get three
                        // lists.
                        env.type == "pins" -> {
                            _pins.tryEmit(RealtimePins(env.chatId,
                                env.pinnedMessageIds ?: emptyList(),
                                env.adminPinnedMessageIds ?: emptyList(),
                                env.myPinnedMessageIds ?: emptyList()))
                        }
                        env.type == "played" -> {
                            _played.tryEmit(RealtimePlayed(env.chatId, env.messageId))
                        }
                        env.type == "reaction" -> {
                            _reactions.tryEmit(RealtimeReaction(env.chatId, env.messageId, env.reactions ?: emptyList()))
                        }
                        env.type == "connected" -> {
                            _connected.tryEmit(Unit)
                        }
                        env.type == "presence" -> {
                            _presence.tryEmit(RealtimePresence(
                                env.pelvevexId ?: "",
                                env.online,
                                env.lastSeen,
                            ))
                        }
                        // Emitted only when the envelope carries an event object, and unchanged.
                        env.type == "notification" && env.event != null -> {
                            _notifications.tryEmit(env.event)
                        }
                    }
                } catch (_: Exception) { /* ignore malformed */ }
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // release is true only for the socket still tracked, so only its closing schedules
                // a reconnect; after stop it is false.
                if (release(webSocket)) scheduleReconnect()
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (release(webSocket)) scheduleReconnect()
            }
        })
    }

    /**
     * Clears ws if it is still [webSocket]. Callbacks from a socket that has since been replaced or
     * stopped are ignored and get false.
     */
    @Synchronized
    private fun release(webSocket: WebSocket): Boolean {
        // Identity comparison, so a replaced socket's callback cannot clear its successor.
        if (ws !== webSocket) return false
        ws = null
        return true
    }

    private fun scheduleReconnect() {
        if (stopped) return
        scope.launch {
            kotlinx.coroutines.delay(3000)
            // Rechecked after the delay, since stop or start may have run meanwhile; connect
            // repeats both checks under the lock.
            if (ws == null && !stopped) connect()
        }
    }

}
