package ru.pelvevex.app.ui.screens

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MessageCache
import ru.pelvevex.app.data.auth.MessageDto
import ru.pelvevex.app.data.auth.ReactionDto
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.data.auth.UploadScope
import ru.pelvevex.app.data.auth.formatMsgTime
import ru.pelvevex.app.data.auth.msgDay
import ru.pelvevex.app.data.stickers.absStickerUrl

/**
 * Состояние диалога: сообщения, шапка, закрепы. Новые сообщения приходят по WebSocket
 * и запасным опросом раз в 12 с. 1:1-чат создаётся лениво первой отправкой.
 */
class ChatViewModel(app: Application) : AndroidViewModel(app) {
    internal val repo = AuthRepository(app)
    internal val ctx = app.applicationContext
    // Изменение списка messages должно дёргать
    // перекомпоновку Compose.
    val messages: SnapshotStateList<Msg> = mutableStateListOf()
    private val chatUiState = MutableStateFlow(ChatUi())
    val state: StateFlow<ChatUi> = chatUiState
    /** Чат — ГРУППА (а не личка)? От этого зависят учёт ролей и закрепы. */
    var isGroup = false
        private set
    private var chatId = 0L
    private var peerVid = ""   // pelvevex-id собеседника — ключ MessageCache (оффлайн-сообщения)
    private var lastSeenMaxId = 0
    private var oldestId = 0          // самое старое загруженное серверное id (пагинация)
    private var loadingOlder = false
    private var opened = false
    private var polling = false

    /** id сообщений, удалённых здесь или с другой стороны, — чтобы polling их не вернул. */
    internal val deletedIds = mutableSetOf<Int>()

    /** Действие собеседника (typing-action) или null — индикатор + авто-сброс. */
    private val _typing = MutableStateFlow<String?>(null)
    val typing: StateFlow<String?> = _typing
    private var typingClearJob: Job? = null
    private var lastTypingSent = 0L

    // Отрицательные id для локальных «ожидающих» сообщений (серверные id > 0).
    private var nextTempId = -1

    /** tempId → активная загрузка вложения, чтобы её можно было отменить. */
    private val uploadJobs = mutableMapOf<Int, Job>()

    /** Прогресс заливки вложения → progress ожидающего пузыря (0..1). */
    internal fun updateProgress(tempId: Int, p: Float) {
        val i = messages.indexOfFirst { it.id == tempId }
        // Clamped to 0..1. If the bubble was cancelled, the index is -1 and nothing changes.
        if (i >= 0) messages[i] = messages[i].copy(progress = p.coerceIn(0f, 1f))
    }

    /** Отменить заливку вложения и убрать его пузырь. */
    fun cancelUpload(tempId: Int) {
        // Cancelling does not stop an upload that has already reached the server. Removing the
        // bubble makes any later updateProgress a no-op.
        uploadJobs.remove(tempId)?.cancel()
        messages.removeAll { it.id == tempId }
    }

    /** Добавить локальное ожидающее сообщение; возвращает его временный id. */
    private fun addPending(kind: MsgKind, mediaUrl: String = "", fileName: String = "",
                           duration: String = "", isNote: Boolean = false,
                           caption: String = "", groupId: String = ""): Int {
        val t = nowIso()
        val (day, dayLabel) = msgDay(ctx, t)
        // Temp ids run -1, -2, -3 and so on, and never collide with server ids, which are
        // positive.
        val tempId = nextTempId--
        messages.add(
            Msg(
                id = tempId, kind = kind, mine = true,
                time = formatMsgTime(t), text = caption, duration = duration,
                mediaUrl = mediaUrl, fileName = fileName, dayKey = day, dayLabel = dayLabel,
                uploading = true, progress = 0f, isNote = isNote, groupId = groupId,
            )
        )
        return tempId
    }

    /** Смещение местной зоны в минутах (для календаря активности / перехода к дате). */
    private fun deviceTzMin(): Int =
        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000

    private fun failPending(tempId: Int) {
        val i = messages.indexOfFirst { it.id == tempId }
        // The bubble stays in the list, marked as failed, rather than being removed.
        if (i >= 0) messages[i] = messages[i].copy(uploading = false, failed = true)
    }

    /** Текущий id чата (для синхронизации прочтений). */
    fun currentChatId(): Long = chatId

    /** Могу ли я закреплять для всех: в личке — всегда, в группе — владелец или помощник. */
    private fun iAmAdmin(): Boolean =
        !isGroup || chatUiState.value.myRole == "owner" || chatUiState.value.myRole == "assistant"

    /** Текущее время в UTC в формате ISO без зоны. */
    private fun nowIso(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        // The string has no zone suffix, so this UTC setting alone fixes what the time means.
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date())

    private fun mergeMessages(server: List<Msg>) {
        // Серверные сообщения из окна ответа, которых там больше нет, — удалены на сервере.
        val serverIds = server.mapTo(HashSet()) { it.id }
        // Only server ids from the lowest to the highest id in this response are checked, so older
        // pages loaded by loadOlder and newer messages that arrived meanwhile stay. Example: the
        // response holds ids 50..100 and the list holds 40,
        // 60 and 70; 70 is missing from the response and is removed, while 40 is kept. An empty
        // response gives Int.MAX_VALUE and removes nothing.
        val windowMin = server.minOfOrNull { it.id } ?: Int.MAX_VALUE
        val windowMax = server.maxOfOrNull { it.id } ?: Int.MIN_VALUE
        // The id > 0 check keeps pending bubbles, which have negative temp ids, out of server
        // reconciliation.
        messages.removeAll { it.id > 0 && it.id >= windowMin && it.id <= windowMax && it.id !in serverIds }
        // Новые вставляем по порядку id, изменённые заменяем на месте.
        val existingById = messages.associateBy { it.id }
        for (m in server) {
            val existing = existingById[m.id]
            if (existing == null) {
                // New ids go before the first larger id, which keeps server messages in ascending
                // order. Negative temp ids are never larger, so pending bubbles keep their place.
                val idx = messages.indexOfFirst { it.id > m.id }
                if (idx < 0) messages.add(m) else messages.add(idx, m)
            } else if (existing != m) {
                val i = messages.indexOfFirst { it.id == m.id }
                if (i >= 0) messages[i] = m
            }
        }
    }

    /** Один тик опроса: слить свежие сообщения, обновить закрепы, отметить прочитанным. */
    private suspend fun pollOnce() {
            // There is no chat yet, so there is nothing to poll. This also makes refreshNow a
            // no-op in that state.
            val cid = chatId.takeIf { it > 0 } ?: return
            when (val r = repo.getMessages(cid)) {
                is ApiResult.Ok -> {
                    val loaded = r.data.messages.map {
                        it.toMsg(ctx)
                    }.filter { it.id !in deletedIds }
                    mergeMessages(loaded)
                    MessageCache.save(ctx, peerVid, r.data.messages)
                    val newPins = r.data.pinnedMessageIds.map { it.toInt() }
                    val newPanelPins = r.data.adminPinnedMessageIds.map { it.toInt() }
                    val newMyPins = r.data.myPinnedMessageIds.map { it.toInt() }
                    if (newPins != chatUiState.value.pinnedMessageIds ||
                        newPanelPins != chatUiState.value.adminPinnedMessageIds ||
                        newMyPins != chatUiState.value.myPinnedMessageIds
                    ) chatUiState.value = chatUiState.value.copy(
                        pinnedMessageIds = newPins,
                        adminPinnedMessageIds = newPanelPins,
                        myPinnedMessageIds = newMyPins,
                    )
                    val maxId = loaded.maxOfOrNull { it.id } ?: 0
                    // Marks the chat read only when the max id grew and the last item, treated as
                    // the newest, is from the peer.
                    if (maxId > lastSeenMaxId && loaded.lastOrNull()?.mine == false) {
                        repo.readChat(cid)
                    }
                    lastSeenMaxId = maxId
                }
                else -> {} // разовая сетевая ошибка не ломает открытый чат
            }
    }

    /** Подменить локальное ожидающее сообщение результатом сервера (по tempId). */
    private fun replacePending(tempId: Int, dto: MessageDto) {
        val real = dto.toMsg(ctx)
        val i = messages.indexOfFirst { it.id == tempId }
        when {
            // The pending bubble is still shown, so it is swapped in place.
            i >= 0 -> messages[i] = real
            // The bubble is gone, so the real message is appended, unless a poll or a WebSocket
            // event already added it.
            messages.none { it.id == real.id } -> messages.add(real)
        }
        // Сдвинуть курсор — иначе догон потом перечитает это же сообщение.
        if (real.id > lastSeenMaxId) lastSeenMaxId = real.id
    }

    /** Входящее сообщение по WebSocket (прислал собеседник). mine=false → пузырь слева. */
    fun onIncomingMessage(dto: MessageDto) {
        // The message is not inserted here. Without a chat id yet, the dialog the peer has just
        // created is looked up and polled, so the message comes in through that load.
        if (chatId <= 0L) {
            viewModelScope.launch {
                if (chatId <= 0L) when (val f = repo.findDirect(peerVid)) {
                    is ApiResult.Ok -> chatId = f.data.chatId
                    else -> {}
                }
                pollOnce()
            }
            return
        }
        // WebSocket incoming messages are always from the peer, so mine is forced to false. That
        // makes the read call below unconditional.
        val m = dto.toMsg(ctx).copy(mine = false)
        if (m.id in deletedIds) return
        // The same message may already have arrived by poll, catch-up or a repeated event.
        if (messages.any { it.id == m.id }) return   // защита от дубля (повтор/poll)
        // Входящее — тоже по id, а не в хвост.
        val idx = messages.indexOfFirst { it.id > m.id }
        if (idx < 0) messages.add(m) else messages.add(idx, m)
        // Advances the cursor so catchUp does not fetch this message again.
        if (m.id > lastSeenMaxId) lastSeenMaxId = m.id
        if (!m.mine) viewModelScope.launch { repo.readChat(chatId) }
    }

    /** Собеседник прочитал до lastReadId (событие «прочитано» по WS). */
    fun onPeerRead(lastReadId: Long) {
        for (i in messages.indices) {
            val m = messages[i]
            // Marks every own server message up to and including lastReadId.
            if (m.mine && !m.read && m.id > 0 && m.id <= lastReadId) messages[i] = m.copy(read = true)
        }
    }

    /** Собеседник прислал typing-action по WS; сами сбрасываем индикатор через 5 с. */
    fun onPeerTyping(action: String) {
        _typing.value = action
        // Each new action restarts the timer, so the indicator clears 5 s after the last one.
        typingClearJob?.cancel()
        typingClearJob = viewModelScope.launch {
            delay(5_000)
            _typing.value = null
        }
    }

    /** Я печатаю — шлём по WS не чаще раза в 2,5 с. */
    fun notifyTyping(action: String) {
        // Before the chat exists, typing is not sent.
        val cid = chatId.takeIf { it > 0 } ?: return
        val now = System.currentTimeMillis()
        // Throttle. A send at t=0 drops calls at 1000 and 2400 ms, and the next send happens at
        // 2500 ms or later.
        if (now - lastTypingSent < 2_500) return
        lastTypingSent = now
        Realtime.sendTyping(cid, action)
    }

    /** Сообщения удалены по WS → убрать из списка, закрепов и кэша. */
    fun onRemoteDeleted(ids: List<Int>) {
        if (ids.isEmpty()) return
        // Ids are recorded before removal so that poll, catchUp and cache loads all filter them.
        deletedIds.addAll(ids)
        messages.removeAll { it.id in deletedIds }
        // Only the shared pin list is pruned here. Admin and personal pin lists are replaced on
        // the next poll or pins event.
        chatUiState.value = chatUiState.value.copy(pinnedMessageIds = chatUiState.value.pinnedMessageIds - ids.toSet())
        MessageCache.removeIds(ctx, peerVid, ids.map(Int::toLong))
    }

    /** Сообщение отредактировано по WS → заменить пузырь. */
    fun onRemoteEdited(dto: MessageDto) {
        val updated = dto.toMsg(ctx)
        val i = messages.indexOfFirst { it.id == updated.id }
        if (i >= 0) messages[i] = updated
    }

    /** Закрепы изменились по WS. */
    fun onRemotePins(ids: List<Int>, adminIds: List<Int>, myIds: List<Int>) {
        if (ids != chatUiState.value.pinnedMessageIds ||
            adminIds != chatUiState.value.adminPinnedMessageIds ||
            myIds != chatUiState.value.myPinnedMessageIds
        )
            chatUiState.value = chatUiState.value.copy(
                pinnedMessageIds = ids,
                adminPinnedMessageIds = adminIds,
                myPinnedMessageIds = myIds,
            )
    }

    /** Сообщение проиграно на другом устройстве — отметить и у себя. */
    fun onRemotePlayed(messageId: Int) {
        val i = messages.indexOfFirst { it.id == messageId }
        if (i >= 0 && !messages[i].played) messages[i] = messages[i].copy(played = true)
    }

    /** Онлайн / последний визит собеседника. */
    fun onPresence(online: Boolean, lastSeenIso: String?) {
        // A null lastSeen keeps the previous value.
        chatUiState.value = chatUiState.value.copy(online = online, lastSeen = lastSeenIso ?: chatUiState.value.lastSeen)
    }

    /** Догрузить сообщения новее последнего увиденного. */
    fun catchUp() {
        val cid = chatId.takeIf { it > 0 } ?: return
        viewModelScope.launch {
            // Fetches only messages newer than the cursor.
            val newer = repo.getMessages(cid, afterMessageId = lastSeenMaxId.toLong())
            if (newer is ApiResult.Ok) {
                var hasIncoming = false
                newer.data.messages.forEach { dto ->
                    val m = dto.toMsg(ctx)
                    if (m.id in deletedIds) return@forEach
                    if (messages.any { it.id == m.id }) return@forEach
                    val idx = messages.indexOfFirst { it.id > m.id }
                    if (idx < 0) messages.add(m) else messages.add(idx, m)
                    if (m.id > lastSeenMaxId) lastSeenMaxId = m.id
                    if (!m.mine) hasIncoming = true
                }
                // One read call covers the whole batch, and only if it has a message from the
                // peer.
                if (hasIncoming) repo.readChat(cid)
            }
        }
    }

    fun open(pelvevexId: String, name: String) {
        if (opened) return
        opened = true
        peerVid = pelvevexId
        chatUiState.value = ChatUi(loading = true, peerName = name)
        // Offline-first: сразу показываем сообщения из локального кэша, потом (ниже)
        // они сольются со свежим ответом сервера по id.
        viewModelScope.launch {
            val cached = MessageCache.loadAsync(ctx, pelvevexId)
            // The cache load and the server load run at the same time. The cache is applied only
            // if nothing is shown yet, so it never overwrites a server result that arrived first.
            if (cached.isNotEmpty() && messages.isEmpty()) {
                messages.addAll(
                    cached.map { it.toMsg(ctx) }.filter { it.id !in deletedIds }
                )
                lastSeenMaxId = messages.maxOfOrNull { it.id } ?: 0
                chatUiState.value = chatUiState.value.copy(loading = false)
            }
        }
        // Polling starts before chatId is known. Ticks do nothing until findDirect or a lazy
        // create sets it.
        startPolling()
        viewModelScope.launch {
            // findDirect: есть ли диалог с этим pelvevex-id (без создания). peer → шапка.
            val direct = when (val f = repo.findDirect(pelvevexId)) {
                is ApiResult.Ok -> f.data
                is ApiResult.Err -> { chatUiState.value = ChatUi(loading = false, peerName = name, error = f.message); return@launch }
            }
            chatId = direct.chatId
            val peerAvatar = direct.peer?.avatarUrl
            val muted = direct.muted
            val mutedUntil = direct.mutedUntil
            val onl = direct.online
            val seen = direct.lastSeen
            // No dialog exists yet. Only the header is filled, and the chat is created by the
            // first send.
            if (chatId <= 0L) {
                chatUiState.value = ChatUi(loading = false, peerName = name, peerAvatarUrl = peerAvatar, muted = muted, online = onl, lastSeen = seen)
                return@launch
            }
            when (val r = repo.getMessages(chatId)) {
                is ApiResult.Ok -> {
                    val loaded = r.data.messages.map { it.toMsg(ctx) }.filter { it.id !in deletedIds }
                    // Слить с показанным из кэша по id; ожидающие (id < 0) не трогаем.
                    mergeMessages(loaded)
                    // Taken after the merge, so cached messages count as already seen.
                    lastSeenMaxId = messages.maxOfOrNull { it.id } ?: 0
                    // Pending negative ids are ignored. An empty list gives 0, which disables
                    // loadOlder.
                    oldestId = messages.mapNotNull { if (it.id > 0) it.id else null }.minOfOrNull { it } ?: 0
                    val pinIds = r.data.pinnedMessageIds.map { it.toInt() }
                    val myPinIds = r.data.myPinnedMessageIds.map { it.toInt() }
                    chatUiState.value = ChatUi(
                        loading = false, peerName = name, peerAvatarUrl = peerAvatar,
                        pinnedMessageIds = pinIds, myPinnedMessageIds = myPinIds, muted = muted, mutedUntil = mutedUntil, hasMore = r.data.hasMore,
                        online = onl, lastSeen = seen,
                    )
                    // Положить свежий снимок в кэш — для следующего оффлайн-открытия.
                    MessageCache.save(ctx, pelvevexId, r.data.messages)
                    // Opening the chat counts as reading it.
                    repo.readChat(chatId) // открыл — прочитано
                }
                is ApiResult.Err -> chatUiState.value =
                    ChatUi(loading = false, peerName = name, peerAvatarUrl = peerAvatar, muted = muted, online = onl, lastSeen = seen, error = r.message)
            }
        }
    }

    private fun startPolling() {
        // Repeated open calls must not start a second loop.
        if (polling) return
        polling = true
        // Опрос — запасной канал (на случай, если WS глух): раз в 12с.
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled.
            while (true) {
                // The delay comes first, so the first poll runs 12 s after opening. The initial
                // load is done by open/openGroup themselves.
                delay(12_000)
                pollOnce()
            }
        }
    }


    /**
     * Открыть ГРУППОВОЙ чат [id] с заголовком [title]. Шапка и роль — из `getGroup`,
     * сообщения — как у 1:1 по тому же chat_id.
     */
    fun openGroup(id: Long, title: String) {
        if (opened) return
        opened = true
        isGroup = true
        chatId = id
        // The group cache key is "g" plus the chat id, for example chat 42 gives "g42".
        peerVid = "g$id"   // ключ кэша группы
        chatUiState.value = ChatUi(loading = true, peerName = title)
        startPolling()
        viewModelScope.launch {
            // Оффлайн-первый: кэш (если есть) покажется ДО ответа сервера ниже.
            val cached = MessageCache.loadAsync(ctx, peerVid)
            if (cached.isNotEmpty() && messages.isEmpty()) {
                messages.addAll(
                    cached.map { it.toMsg(ctx) }.filter { it.id !in deletedIds }
                )
                lastSeenMaxId = messages.maxOfOrNull { it.id } ?: 0
                chatUiState.value = chatUiState.value.copy(loading = false)
            }
        }
        viewModelScope.launch {
            // A failed group header is tolerated. The defaults below are used and messages still
            // load.
            val g = when (val gr = repo.getGroup(id)) {   // для ШАПКИ + роли (есть/нет — не важно)
                is ApiResult.Ok -> gr.data
                is ApiResult.Err -> null
            }
            when (val r = repo.getMessages(id)) {                // сообщения — как у 1:1 (по тому же chat_id)
                is ApiResult.Ok -> {
                    val loaded = r.data.messages.map { it.toMsg(ctx) }.filter { it.id !in deletedIds }
                    // Слить со снимком из кэша по id.
                    mergeMessages(loaded)
                    lastSeenMaxId = messages.maxOfOrNull { it.id } ?: 0
                    oldestId = messages.mapNotNull { if (it.id > 0) it.id else null }.minOfOrNull { it } ?: 0
                    val pinIds = r.data.pinnedMessageIds.map { it.toInt() }
                    val panelPinIds = r.data.adminPinnedMessageIds.map { it.toInt() }
                    val myPinIds = r.data.myPinnedMessageIds.map { it.toInt() }
                    val muted = g?.muted ?: false
                    val mutedUntil = g?.mutedUntil ?: 0L
                    val avatar = g?.avatarUrl
                    val members = g?.membersCount ?: 0
                    // The default role "member" makes iAmAdmin false when the header is missing.
                    val myRole = g?.myRole ?: "member"
                    val joinMode = g?.joinMode ?: "open"
                    val membersCanPin = g?.membersCanPin ?: true
                    chatUiState.value = ChatUi(
                        loading = false, peerName = g?.title ?: title, peerAvatarUrl = avatar,
                        pinnedMessageIds = pinIds, adminPinnedMessageIds = panelPinIds, myPinnedMessageIds = myPinIds, muted = muted, mutedUntil = mutedUntil, hasMore = r.data.hasMore,
                        membersCount = members, myRole = myRole, joinMode = joinMode,
                        membersCanPin = membersCanPin,
                    )
                    // Свежий список в кэш (оффлайн-открытие группы).
                    MessageCache.save(ctx, peerVid, r.data.messages)
                    repo.readChat(id)   // группа прочитана
                }
                is ApiResult.Err -> chatUiState.value = ChatUi(loading = false, peerName = g?.title ?: title, peerAvatarUrl = g?.avatarUrl, error = r.message)
            }
        }
    }

    /** Догрузить более старые сообщения (пагинация вверх). */
    fun loadOlder() {
        // Skipped while a load is running, before the first server load (oldestId 0), or when the
        // server reported no more history.
        if (loadingOlder || oldestId <= 0 || chatId <= 0 || !chatUiState.value.hasMore) return
        loadingOlder = true
        viewModelScope.launch {
            when (val r = repo.getMessages(chatId, beforeMessageId = oldestId.toLong())) {
                is ApiResult.Ok -> {
                    // Duplicates are dropped and the rest is sorted ascending before prepending at
                    // index 0, which keeps the list in id order.
                    val older = r.data.messages.map { it.toMsg(ctx) }
                        .filter { it.id !in deletedIds && messages.none { m -> m.id == it.id } }
                        .sortedBy { it.id }
                    if (older.isNotEmpty()) {
                        messages.addAll(0, older)
                        // If the list holds only pending items, the previous oldestId is kept.
                        oldestId = messages.mapNotNull { if (it.id > 0) it.id else null }.minOfOrNull { it } ?: oldestId
                    }
                    chatUiState.value = chatUiState.value.copy(hasMore = r.data.hasMore)
                }
                is ApiResult.Err -> {}
            }
            // Reset on both success and error, so the next scroll can retry.
            loadingOlder = false
        }
    }

    /**
     * Отправить [text] (ответом на [replyTo], если задан): пузырь сразу, по ответу сервера — замена.
     * A refused send leaves the bubble marked failed; [resendId] sends such a bubble again.
     */
    fun sendMessage(text: String, replyTo: Long? = null, resendId: Int = 0) {
        // Only an empty string is rejected. Whitespace-only text is still sent.
        if (text.isEmpty()) return
        val tempId = if (resendId != 0) resendId else addPending(MsgKind.TEXT, caption = text)
        val i = messages.indexOfFirst { it.id == tempId }
        if (i >= 0) messages[i] = messages[i].copy(
            uploading = true, failed = false, replyToId = replyTo?.toInt() ?: 0,
            replyText = messages.firstOrNull { it.id.toLong() == replyTo }?.let { copyText(it, ctx) }.orEmpty(),
        )
        viewModelScope.launch {
            // The 1:1 chat is created lazily.
            if (chatId <= 0L) {
                when (val c = repo.createDirect(peerVid)) {
                    is ApiResult.Ok -> chatId = c.data.chatId
                    is ApiResult.Err -> { failPending(tempId); return@launch }
                }
            }
            when (val s = repo.sendMessage(chatId, text, replyTo)) {
                is ApiResult.Ok -> replacePending(tempId, s.data)
                is ApiResult.Err -> failPending(tempId)   // сообщение не ушло
            }
        }
    }

    /** Отправить файл или видео [uri]: пузырь с прогрессом сразу, по ответу сервера — замена. */
    fun sendFile(uri: Uri, videoNote: Boolean = false, caption: String = "", groupId: String = ""): Job {
        // Видео узнаём и по mime, и по расширению имени — mime бывает пустым или общим.
        val mime = runCatching { ctx.contentResolver.getType(uri) }.getOrNull().orEmpty()
        // Content uris often have no extension, which is why mime is also checked. Example: a
        // segment "clip.MP4" gives "mp4".
        val ext = (uri.lastPathSegment ?: uri.toString()).substringAfterLast('.', "").lowercase()
        val looksVideo = videoNote || mime.startsWith("video") ||
            ext in setOf("mp4", "mov", "m4v", "webm", "3gp", "mkv", "avi")
        // Videos get the default name instead of the provider's display name.
        val displayName = if (looksVideo) ctx.getString(R.string.file_default_name)
            // Для файла — отображаемое имя из провайдера, иначе имя по умолчанию.
            else runCatching {
                ctx.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { c -> if (c.moveToFirst()) c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME).let { i ->
                        if (i >= 0) c.getString(i) else null } else null } ?: ctx.getString(R.string.file_default_name)
            }.getOrDefault(ctx.getString(R.string.file_default_name))

        val tempId = if (looksVideo) addPending(MsgKind.VIDEO, isNote = videoNote, caption = caption, groupId = groupId)
                     else addPending(MsgKind.FILE, fileName = displayName, caption = caption, groupId = groupId)
        // Заливка в UploadScope — не зависит от жизни экрана.
        val job = UploadScope.scope.launch {
            if (chatId <= 0L) when (val c = repo.createDirect(peerVid)) {
                is ApiResult.Ok -> chatId = c.data.chatId
                is ApiResult.Err -> { failPending(tempId); return@launch }
            }
            if (chatId <= 0L) { failPending(tempId); return@launch }
            // Видео/кружок ужимаем локально; при ошибке или таймауте шлём оригинал.
            val sendUri = if (looksVideo) {
                // Longest side is 360 px for a round video note and 540 px for a regular video.
                val maxSide = if (videoNote) 360 else 540
                // Compression is given at most 40 s. A timeout (null) or an exception both fall
                // back to the original uri.
                runCatching { withTimeoutOrNull(40_000) { MediaCompressor.compressVideo(ctx, uri, maxSide) } }
                    .getOrNull() ?: uri
            } else uri
            val result = repo.sendFile(
                chatId, sendUri, { p -> updateProgress(tempId, p) },
                asVoiceNote = videoNote, isVideo = looksVideo, caption = caption, groupId = groupId,
            )
            when (result) {
                is ApiResult.Ok -> replacePending(tempId, result.data)
                is ApiResult.Err -> failPending(tempId)
            }
        }
        // Registered so cancelUpload can find the job.
        uploadJobs[tempId] = job
        // If the job has already finished, invokeOnCompletion runs the handler immediately, so the
        // entry is still removed.
        job.invokeOnCompletion { uploadJobs.remove(tempId) }   // завершилась/отменена — чистим
        return job
    }

    /** Отправить стикер [url]. Пузырь виден сразу, по ответу — замена. */
    fun sendSticker(url: String) {
        val tempId = addPending(MsgKind.STICKER, mediaUrl = url)
        UploadScope.scope.launch {
            if (chatId <= 0L) when (val c = repo.createDirect(peerVid)) {
                is ApiResult.Ok -> chatId = c.data.chatId
                is ApiResult.Err -> { failPending(tempId); return@launch }
            }
            if (chatId <= 0L) { failPending(tempId); return@launch }
            when (val r = repo.sendSticker(chatId, url)) {
                is ApiResult.Ok -> replacePending(tempId, r.data)
                is ApiResult.Err -> failPending(tempId)
            }
        }
    }

    /** Отправить фото [uri]: превью-пузырь сразу, прогресс — реальный % заливки. */
    fun sendPhoto(uri: Uri, caption: String = "", groupId: String = ""): Job {
        val tempId = addPending(MsgKind.PHOTO, mediaUrl = uri.toString(), caption = caption, groupId = groupId)
        return UploadScope.scope.launch {
            if (chatId <= 0L) when (val c = repo.createDirect(peerVid)) {
                is ApiResult.Ok -> chatId = c.data.chatId
                is ApiResult.Err -> { failPending(tempId); return@launch }
            }
            if (chatId <= 0L) { failPending(tempId); return@launch }
            when (val r = repo.sendPhoto(chatId, uri, { p -> updateProgress(tempId, p) }, caption, groupId)) {
                is ApiResult.Ok -> replacePending(tempId, r.data)
                is ApiResult.Err -> failPending(tempId)
            }
        }.also { job -> uploadJobs[tempId] = job; job.invokeOnCompletion { uploadJobs.remove(tempId) } }
    }

    /** Отправить голосовое [file] длиной [durationSec] с прогрессом заливки. */
    fun sendVoice(file: File, durationSec: Int) {
        val tempId = addPending(MsgKind.VOICE, duration = formatDuration(durationSec))
        // Файл записи удаляем после отправки в любом исходе.
        UploadScope.scope.launch {
            if (chatId <= 0L) when (val c = repo.createDirect(peerVid)) {
                is ApiResult.Ok -> chatId = c.data.chatId
                is ApiResult.Err -> { failPending(tempId); return@launch }
            }
            if (chatId <= 0L) { failPending(tempId); return@launch }
            when (val r = repo.sendVoice(chatId, file, durationSec, { p -> updateProgress(tempId, p) })) {
                is ApiResult.Ok -> replacePending(tempId, r.data)
                is ApiResult.Err -> failPending(tempId)
            }
        }.also { job -> uploadJobs[tempId] = job; job.invokeOnCompletion { uploadJobs.remove(tempId); file.delete() } }
    }

    /** Редактировать СВОЁ [msgId] на [text]; при успехе заменить пузырь. */
    fun editMessage(msgId: Int, text: String) {
        val cid = chatId.takeIf { it > 0 } ?: return
        if (text.isEmpty()) return
        viewModelScope.launch {
            when (val r = repo.editMessage(cid, msgId.toLong(), text)) {
                is ApiResult.Ok -> {
                    // Looked up after the request, since the list may have changed. A message that
                    // is not loaded is left alone.
                    val i = messages.indexOfFirst { it.id == msgId }
                    if (i >= 0) messages[i] = r.data.toMsg(ctx)
                }
                is ApiResult.Err -> {}
            }
        }
    }

    /** Изменить пост [original]: подпись [caption] и итоговый состав вложений [finalItems]. */
    fun editPost(original: List<Msg>, caption: String, finalItems: List<Pair<Msg?, Uri?>>, rotations: Map<Uri, Int>) {
        val cid = chatId
        if (cid <= 0L || finalItems.isEmpty()) return
        viewModelScope.launch {
            val groupId = original.firstOrNull()?.groupId.orEmpty()
            val head = original.firstOrNull()
            // The caption belongs to the first message of the post and is edited only when it
            // changed.
            if (head != null && head.text != caption) repo.editMessage(cid, head.id.toLong(), caption)
            // Entries with a Uri are new attachments. They are sent as photos with the same group
            // id and their rotation turned into the pixels, while entries without a Uri are left as
            // they are.
            finalItems.mapNotNull { it.second }.forEach {
                sendPhoto(withContext(Dispatchers.IO) { bakeOrientation(ctx, it, rotations[it] ?: 0) }, groupId = groupId)
            }
            // Messages of the original post that are no longer among the items are deleted.
            val removed = original.map { it.id } - finalItems.mapNotNull { it.first?.id }.toSet()
            if (removed.isNotEmpty()) deleteMessages(removed, "all")
        }
    }

    /** Удалить сообщения [ids] (для себя или у всех — по [scope]); из вида — сразу. */
    fun deleteMessages(ids: List<Int>, scope: String) {
        val cid = chatId
        // Deletion in the view is immediate. The server request below is sent only if the chat
        // exists.
        deletedIds.addAll(ids)              // не вернуть polling-дельтой
        messages.removeAll { it.id in deletedIds }
        // As in onRemoteDeleted, only the shared pin list is pruned here.
        chatUiState.value = chatUiState.value.copy(pinnedMessageIds = chatUiState.value.pinnedMessageIds - ids.toSet())
        MessageCache.removeIds(ctx, peerVid, ids.map(Int::toLong))
        if (cid > 0L) viewModelScope.launch {
            repo.deleteMessages(cid, ids.map(Int::toLong), scope)
        }
    }

    /** Очистить историю чата (по [scope]): локально сразу, на сервере — если чат уже есть. */
    fun clearChat(scope: String) {
        val cid = chatId
        // Every loaded id, pending ones included, is marked deleted so no later poll restores it.
        deletedIds.addAll(messages.map { it.id })
        messages.clear()
        chatUiState.value = chatUiState.value.copy(pinnedMessageIds = emptyList())
        MessageCache.clear(ctx, peerVid)
        // Before the chat exists, clearing is local only.
        if (cid > 0L) viewModelScope.launch { repo.clearChat(cid, scope) }
    }

    /** Удалить чат целиком, затем [onDone]. */
    fun deleteChat(onDone: () -> Unit) {
        val cid = chatId
        // With no chat on the server, there is nothing to delete.
        if (cid <= 0L) { onDone(); return }
        viewModelScope.launch {
            repo.deleteChat(cid)
            // Runs whatever the server answered.
            onDone()
        }
    }

    /** Выйти из группы, затем [onDone]. Только для групп. */
    fun leaveGroup(onDone: () -> Unit) {
        val cid = chatId
        // onDone is not called for a 1:1 chat or when no chat id is set.
        if (isGroup && cid > 0L) viewModelScope.launch {
            repo.leaveGroup(cid)
            onDone()
        }
    }

    /** Заблокировать собеседника, затем [onDone]. */
    fun blockPeer(onDone: () -> Unit = {}) {
        val vid = peerVid
        // Blank only before open or openGroup has run.
        if (vid.isBlank()) return
        viewModelScope.launch {
            repo.setBlock(vid, true)
            onDone()
        }
    }

    fun pinMessage(m: Msg) = pin(m.id)

    fun unpinMessage(m: Msg) = unpin(m.id)

    /** Закрепить [msgId]; показать сразу. */
    fun pin(msgId: Int) {
        val cid = chatId.takeIf { it > 0 } ?: return
        // Each list stays free of duplicates and in ascending id order. The admin list changes
        // only for a group admin.
        chatUiState.value = chatUiState.value.copy(
            pinnedMessageIds = (chatUiState.value.pinnedMessageIds + msgId).distinct().sorted(),
            adminPinnedMessageIds = if (isGroup && iAmAdmin())
                (chatUiState.value.adminPinnedMessageIds + msgId).distinct().sorted()
            else chatUiState.value.adminPinnedMessageIds,
            myPinnedMessageIds = (chatUiState.value.myPinnedMessageIds + msgId).distinct().sorted(),
        )
        // The server answer is ignored. The next poll or pins event reconciles the lists.
        viewModelScope.launch { repo.pinMessage(cid, msgId.toLong()) }
    }

    /** Открепить [msgId] из списка. */
    fun unpin(msgId: Int) {
        val cid = chatId.takeIf { it > 0 } ?: return
        chatUiState.value = chatUiState.value.copy(
            pinnedMessageIds = chatUiState.value.pinnedMessageIds - msgId,
            adminPinnedMessageIds = chatUiState.value.adminPinnedMessageIds - msgId,
            myPinnedMessageIds = chatUiState.value.myPinnedMessageIds - msgId,
        )
        viewModelScope.launch { repo.unpinMessage(cid, msgId.toLong()) }
    }

    /** Открепить ВСЕ сообщения. */
    fun unpinAll() {
        val cid = chatId.takeIf { it > 0 } ?: return
        chatUiState.value = chatUiState.value.copy(
            pinnedMessageIds = emptyList(),
            adminPinnedMessageIds = emptyList(),
            myPinnedMessageIds = emptyList(),
        )
        viewModelScope.launch { repo.unpinAll(cid) }
    }

    /** Заглушить чат на [duration] ("off" — снять); состояние обновляется сразу. */
    fun setMute(duration: String) {
        // Optimistic. Server values replace the flag on success, and before the chat exists only
        // the local flag changes.
        val prevMuted = chatUiState.value.muted
        chatUiState.value = chatUiState.value.copy(muted = duration != "off")
        val cid = chatId.takeIf { it > 0 } ?: return
        viewModelScope.launch {
            when (val r = repo.muteChat(cid, duration)) {
                is ApiResult.Ok -> chatUiState.value = chatUiState.value.copy(muted = r.data.muted, mutedUntil = r.data.mutedUntil)
                else -> chatUiState.value = chatUiState.value.copy(muted = prevMuted)
            }
        }
    }

    /** Экспорт истории чата в файл формата [format] с прогрессом [onProgress]. */
    suspend fun exportChat(title: String, isGroup: Boolean, format: ExportFormat, onProgress: (Int) -> Unit) =
        ChatExport.run(ctx, repo, chatId, title, isGroup, format, onProgress)

    /**
     * Переслать [messageIds] СЮДА (1:1-чат создаётся лениво); пересланные — в конец списка.
     * По завершении — [onDone].
     */
    fun forward(messageIds: List<Long>, onDone: () -> Unit) {
        viewModelScope.launch {
            if (chatId <= 0L) when (val c = repo.createDirect(peerVid)) {
                is ApiResult.Ok -> chatId = c.data.chatId
                is ApiResult.Err -> { onDone(); return@launch }
            }
            val cid = chatId.takeIf { it > 0 } ?: run { onDone(); return@launch }
            // Forwards are sent one at a time and appended in request order. Failed ids are
            // skipped, and onDone still runs.
            messageIds.forEach { mid ->
                when (val r = repo.forward(cid, mid)) {
                    is ApiResult.Ok -> messages.add(r.data.toMsg(ctx))
                    is ApiResult.Err -> {}
                }
            }
            onDone()
        }
    }

    /** Дни с активностью в чате (для календаря); при ошибке — пусто. */
    suspend fun loadActivityDays(): List<String> {
        val cid = chatId.takeIf { it > 0 } ?: return emptyList()
        return when (val r = repo.getActivityDays(cid, deviceTzMin())) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> emptyList()
        }
    }

    /** id первого сообщения за день [date]; 0 — нет или ошибка. */
    suspend fun messageAtDay(date: String): Int {
        val cid = chatId.takeIf { it > 0 } ?: return 0
        return when (val r = repo.getMessageAtDay(cid, date, deviceTzMin())) {
            is ApiResult.Ok -> r.data.toInt()
            is ApiResult.Err -> 0
        }
    }

    /** Закреплённые сообщения чата; при ошибке — пусто. */
    suspend fun loadPinned(): List<Msg> {
        val cid = chatId.takeIf { it > 0 } ?: return emptyList()
        return when (val r = repo.getPinned(cid)) {
            is ApiResult.Ok -> r.data.map { it.toMsg(ctx) }
            is ApiResult.Err -> emptyList()
        }
    }

    /** Содержимое чата по типу [type] постранично: (сообщения, всего) или null. */
    suspend fun loadContent(type: String, offset: Int = 0, limit: Int = 60): Pair<List<Msg>, Int>? {
        val cid = chatId.takeIf { it > 0 } ?: return null
        return when (val r = repo.getChatContent(cid, type, limit, offset)) {
            is ApiResult.Ok -> r.data.items.map { it.toMsg(ctx) } to r.data.total
            is ApiResult.Err -> null
        }
    }

    /** The media [url] as the player opens it (absolute), or null when there is none. */
    fun fullMediaUrl(url: String): String? = url.takeIf { it.isNotBlank() }?.let { absStickerUrl(it) }

    /** Opens an attachment: a voice message plays here, any other file opens in an app that views it. */
    fun openAttachment(context: Context, url: String, fileName: String, chatName: String) {
        val m = messages.firstOrNull { it.mediaUrl == url && it.fileName == fileName }
        if (m?.kind == MsgKind.VOICE) return PlayRowVoice(m, this, context, chatName)()
        val full = fullMediaUrl(url) ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(full)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Отметить [msgId] проигранным: сразу локально и на сервере. */
    fun markPlayed(msgId: Int) {
        val cid = chatId.takeIf { it > 0 } ?: return
        val i = messages.indexOfFirst { it.id == msgId }
        if (i >= 0 && !messages[i].played) messages[i] = messages[i].copy(played = true)
        viewModelScope.launch { repo.markPlayed(cid, msgId.toLong()) }
    }

    fun toggleReaction(m: Msg, emoji: String) = react(m.id, emoji)

    fun react(msgId: Int, emoji: String) {
        // Сразу на своём пузыре; ответ сервера приносит
        // итоговый список реакций.
        val i = messages.indexOfFirst { it.id == msgId }
        // A message that is not loaded gets no reaction, locally or on the server.
        if (i < 0) return
        messages[i] = messages[i].copy(reactions = applyReactionToggle(messages[i].reactions, emoji))
        // Before the chat exists, the reaction is local only.
        val cid = chatId.takeIf { it > 0 } ?: return
        viewModelScope.launch {
            when (val r = repo.reactMessage(cid, msgId.toLong(), emoji)) {
                is ApiResult.Ok -> {
                    // Looked up again because the list may have shifted while the request was in
                    // flight.
                    val j = messages.indexOfFirst { it.id == msgId }
                    if (j >= 0) messages[j] = messages[j].copy(reactions = r.data)
                }
                is ApiResult.Err -> {}
            }
        }
    }

    /** Реакции сообщения изменились по WS. */
    fun onRemoteReaction(messageId: Int, reactions: List<ReactionDto>) {
        val i = messages.indexOfFirst { it.id == messageId }
        if (i >= 0) messages[i] = messages[i].copy(reactions = reactions)
    }

    /** Перечитать шапку группы и мою роль. Только для групп. */
    fun refreshGroup() {
        val cid = chatId.takeIf { it > 0 } ?: return
        if (!isGroup) return
        viewModelScope.launch {
            val g = when (val r = repo.getGroup(cid)) {
                is ApiResult.Ok -> r.data
                is ApiResult.Err -> null
            }
            // A failed request leaves the header unchanged.
            g?.let {
                chatUiState.value = chatUiState.value.copy(
                    peerName = it.title, peerAvatarUrl = it.avatarUrl, muted = it.muted, mutedUntil = it.mutedUntil,
                    membersCount = it.membersCount, myRole = it.myRole, joinMode = it.joinMode,
                    membersCanPin = it.membersCanPin,
                )
            }
        }
    }

    /** Внеочередной опрос сервера (например, когда чат ещё не создан, а пришло событие). */
    fun refreshNow() {
        viewModelScope.launch { pollOnce() }
    }
}
