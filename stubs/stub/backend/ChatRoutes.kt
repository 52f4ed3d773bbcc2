// Backend stand-in for the ru.pelvevex.app tests and start command: the chat list, folders, direct chats,
// messages and uploads. A test double for the app's backend; not the real server.
package stub.backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Registers the chat handlers on the Router. Most handlers resolve the chat with chat(id, me) and
 * read its messages through visible(chat, userId), then change the Store in place and send events
 * such as "edited", "deleted", "read" or "reaction" through pushChat. Per-user settings live in
 * the chat's state(userId): folder, list pin, mute, sort position, read mark, clear point and
 * hidden ids. Deleting for everyone instead sets each message's deleted flag and drops its pins. A
 * message page read by beforeId, or with no cursor, holds at most PAGE (50) of the newest matching
 * messages, while an afterId request returns every newer message.
 */
private const val PAGE = 50

fun Store.chatRoutes(r: Router) {
    fun msg(c: Chat, id: Long, me: User): Message =
        visible(c, me.id).firstOrNull { it.id == id } ?: fail(404, "Message not found", "message_not_found")
    fun sent(m: Map<String, Any?>) = ok("message" to m)
    fun pushEdited(c: Chat, m: Message, me: User) =
        pushChat(c, me.id) { mapOf("type" to "edited", "chatId" to c.id, "message" to messageDto(m, it)) }
    fun localDay(ms: Long, tzMin: Int) = Instant.ofEpochMilli(ms).atOffset(ZoneOffset.ofTotalSeconds(tzMin * 60)).toLocalDate()

    // ---------- list, folders, order ----------
    r.get("api/chats") { c ->
        val me = c.me
        val q = c.query("q")?.trim()?.lowercase().orEmpty()
        fun hits(ch: Chat) = q.isNotEmpty() && visible(ch, me.id).any { it.kind == "text" && it.body.lowercase().contains(q) }
        val mine = chats.values.filter { it.active(me.id) }
        val direct = mine.filter { !it.isGroup && !it.state(me.id).hidden }.mapNotNull { ch ->
            val peer = peerOf(ch, me) ?: return@mapNotNull null
            val m = hits(ch)
            if (q.isEmpty() || m || peer.name.lowercase().contains(q) || peer.vid.contains(q)) chatSummary(ch, me, m) else null
        }
        val groups = mine.filter { it.isGroup }.mapNotNull { ch ->
            val m = hits(ch)
            if (q.isEmpty() || m || ch.title.lowercase().contains(q) || ch.alias?.contains(q) == true) groupSummary(ch, me, m) else null
        }
        val order = compareByDescending<Map<String, Any?>> { it["pinned"] as Boolean }.thenByDescending { it["lastAt"] as String }
        val found = if (q.isEmpty()) emptyList() else chats.values.filter {
            it.isGroup && !it.members.containsKey(me.id) && (it.joinMode == "open" || it.alias != null) &&
                (it.title.lowercase().contains(q) || it.alias?.contains(q) == true)
        }.map { linkedMapOf("chatId" to it.id, "title" to it.title, "avatarUrl" to it.avatarUrl, "alias" to it.alias, "membersCount" to it.activeIds().size) }
        val folders = me.folders.sortedBy { it.position }
        ok("chats" to direct.sortedWith(order), "groups" to groups.sortedWith(order),
            "folders" to folders.filter { it.scope == "direct" }.map { folderDto(it) },
            "groupFolders" to folders.filter { it.scope == "group" }.map { folderDto(it) }, "foundGroups" to found)
    }
    r.post("api/chats/folders") { c ->
        val name = c.json.str("name")?.trim().orEmpty().ifEmpty { fail(400, "Enter a folder name", "bad_name") }
        val scope = c.json.str("scope") ?: "direct"
        if (scope != "direct" && scope != "group") fail(400, "scope must be direct or group", "bad_scope")
        val f = Folder(nextId(), name.take(64), scope).apply { position = (c.me.folders.maxOfOrNull { it.position } ?: -1) + 1 }
        c.me.folders += f
        ok("folder" to folderDto(f))
    }
    fun folder(c: Ctx) = c.me.folders.firstOrNull { it.id == c.id() } ?: fail(404, "Folder not found", "folder_not_found")
    r.patch("api/chats/folders/{id}") { c ->
        val f = folder(c)
        c.json.str("name")?.let { f.name = it.trim().ifEmpty { fail(400, "Enter a folder name", "bad_name") }.take(64) }
        c.json.bool("pinned")?.let { f.pinned = it }
        c.json.bool("collapsed")?.let { f.collapsed = it }
        ok()
    }
    r.delete("api/chats/folders/{id}") { c ->
        val f = folder(c); val me = c.me
        val inside = chats.values.filter { it.active(me.id) && it.state(me.id).folderId == f.id }
        inside.forEach { it.state(me.id).folderId = null }
        if (c.query("withChats") == "true") inside.forEach { deleteChatFor(it, me) }
        me.folders.remove(f)
        ok()
    }
    r.post("api/chats/folders/reorder") { c ->
        (c.json.longs("orderedIds") ?: emptyList()).forEachIndexed { i, id -> c.me.folders.firstOrNull { it.id == id }?.position = i }
        ok()
    }
    r.post("api/chats/reorder") { c ->
        val me = c.me
        (c.json.longs("orderedChatIds") ?: emptyList()).forEachIndexed { i, id -> chats[id]?.takeIf { it.active(me.id) }?.state(me.id)?.sortPos = i }
        ok()
    }
    r.post("api/chats/{id}/folder") { c ->
        val ch = chat(c.id(), c.me)
        val fid = c.json.long("folderId")
        if (fid != null && c.me.folders.none { it.id == fid && it.scope == (if (ch.isGroup) "group" else "direct") }) fail(404, "Folder not found", "folder_not_found")
        ch.state(c.me.id).folderId = fid
        ok()
    }
    r.post("api/chats/{id}/pin-list") { c -> chat(c.id(), c.me).state(c.me.id).pinned = c.json.bool("pinned") == true; ok() }
    r.post("api/chats/{id}/mute") { c ->
        val st = chat(c.id(), c.me).state(c.me.id)
        val (m, until) = parseMute(c.json.str("duration") ?: "forever")
        st.muted = m; st.mutedUntil = until
        ok("muted" to m, "mutedUntil" to until)
    }
    r.post("api/chats/{id}/clear") { c ->
        val ch = chat(c.id(), c.me); val me = c.me
        if (c.json.str("scope") == "all") {
            if (ch.isGroup) requireAdmin(ch, me)
            val ids = ch.messages.filter { !it.deleted }.onEach { it.deleted = true }.map { it.id }
            ch.pins.clear(); ch.adminPins.clear()
            if (ids.isNotEmpty()) pushChat(ch, me.id) { mapOf("type" to "deleted", "chatId" to ch.id, "ids" to ids) }
        } else ch.state(me.id).clearedUpTo = ch.messages.maxOfOrNull { it.id } ?: 0
        ok()
    }
    r.delete("api/chats/{id}") { c -> deleteChatFor(chat(c.id(), c.me), c.me); ok() }

    // ---------- direct chats ----------
    fun direct(me: User, peer: User, ch: Chat?): Map<String, Any?> {
        val st = ch?.state(me.id)
        return ok("chatId" to (ch?.id ?: 0L), "peer" to peerDto(peer), "muted" to (st != null && mutedNow(st.muted, st.mutedUntil)),
            "mutedUntil" to (st?.mutedUntil ?: 0L), "online" to online(peer), "lastSeen" to if (peer.showLastSeen) iso(seenAt(peer)) else null)
    }
    r.get("api/chats/direct/{vid}") { c -> val peer = user(c.param("vid")); direct(c.me, peer, findDirect(c.me, peer)) }
    r.post("api/chats/direct") { c -> val peer = user(c.json.str("pelvevexId") ?: ""); direct(c.me, peer, openDirect(c.me, peer)) }

    // ---------- messages ----------
    r.get("api/chats/{id}/messages") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val all = visible(ch, me.id)
        val after = c.query("afterId")?.toLongOrNull(); val before = c.query("beforeId")?.toLongOrNull()
        val page = when {
            after != null -> all.filter { it.id > after }
            before != null -> all.filter { it.id < before }.takeLast(PAGE)
            else -> all.takeLast(PAGE)
        }
        val low = page.firstOrNull()?.id ?: (after?.plus(1) ?: before ?: Long.MAX_VALUE)
        val (pins, admin, my) = pinLists(ch, me.id)
        ok("messages" to page.map { messageDto(it, me.id) }, "pinnedMessageIds" to pins, "adminPinnedMessageIds" to admin,
            "myPinnedMessageIds" to my, "hasMore" to all.any { it.id < low })
    }
    r.get("api/chats/{id}/pinned") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val (pins, admin, my) = pinLists(ch, me.id)
        ok("messages" to visible(ch, me.id).filter { it.id in pins }.map { messageDto(it, me.id) }, "pinnedMessageIds" to pins,
            "adminPinnedMessageIds" to admin, "myPinnedMessageIds" to my, "hasMore" to false)
    }
    r.post("api/chats/{id}/messages") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val body = c.json.str("body")?.takeIf { it.isNotBlank() } ?: fail(400, "The message is empty", "empty")
        val m = Message(nextId(), ch.id, me.id, c.json.str("kind") ?: "text", body)
        m.replyTo = c.json.long("replyTo")?.takeIf { id -> visible(ch, me.id).any { it.id == id } } ?: 0L
        sent(post(ch, me, m))
    }
    r.post("api/chats/{id}/sticker") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val url = c.json.str("url")?.takeIf { it.startsWith("http") } ?: fail(400, "No sticker URL", "bad_url")
        val pack = stickerPacks.firstOrNull { url.contains("/stickers/${it.id}/") }
        if (pack != null && !pack.isFree && pack.id !in me.ownedPacks) fail(403, "Buy the pack “${pack.name}” to send this sticker", "not_owned")
        sent(post(ch, me, Message(nextId(), ch.id, me.id, "sticker", url).apply { width = 256; height = 256 }))
    }
    r.post("api/chats/{id}/voice") { c ->
        val me = c.me; val ch = chat(c.id(), me); val f = c.file()
        val url = saveFile(f.bytes, f.fileName ?: "voice.m4a", f.contentType)
        sent(post(ch, me, Message(nextId(), ch.id, me.id, "voice", url).apply {
            fileName = f.fileName; fileSize = f.bytes.size.toLong(); duration = c.text("duration")?.trim()?.toDoubleOrNull()?.toInt() ?: 0
        }))
    }
    fun album(ch: Chat, m: Message, gid: String?) {
        m.groupId = gid?.trim()?.ifEmpty { null }
        m.groupPos = m.groupId?.let { g -> ch.messages.count { !it.deleted && it.groupId == g } } ?: 0
    }
    r.post("api/chats/{id}/file") { c ->
        val me = c.me; val ch = chat(c.id(), me); val f = c.file()
        val name = c.text("name")?.trim()?.ifEmpty { null } ?: f.fileName ?: "file"
        val type = f.contentType?.takeIf { it != "application/octet-stream" } ?: guessType(name)
        val note = c.text("note")?.trim() == "1"
        val kind = when { type.startsWith("video/") -> "video"; note && type.startsWith("audio/") -> "voice"; else -> "file" }
        val m = Message(nextId(), ch.id, me.id, kind, saveFile(f.bytes, name, type)).apply {
            fileName = name; fileSize = f.bytes.size.toLong(); this.note = note && kind == "video"
            caption = c.text("caption")?.ifBlank { null }
        }
        album(ch, m, c.text("groupId"))
        sent(post(ch, me, m))
    }
    r.post("api/chats/{id}/photo") { c ->
        val me = c.me; val ch = chat(c.id(), me); val f = c.file()
        val url = saveFile(f.bytes, f.fileName ?: "photo.jpg", f.contentType)
        val m = Message(nextId(), ch.id, me.id, "photo", url).apply {
            thumb = url; fileName = f.fileName; fileSize = f.bytes.size.toLong(); caption = c.text("caption")?.ifBlank { null }
            imageSize(f.bytes)?.let { (w, h) -> width = w; height = h }
        }
        album(ch, m, c.text("groupId"))
        sent(post(ch, me, m))
    }
    fun own(c: Ctx): Triple<User, Chat, Message> {
        val me = c.me; val ch = chat(c.id(), me); val m = msg(ch, c.id("msgId"), me)
        if (m.senderId != me.id) fail(403, "You can only change your own messages", "not_yours")
        return Triple(me, ch, m)
    }
    r.post("api/chats/{id}/messages/{msgId}/rotate") { c ->
        val (me, ch, m) = own(c)
        if (m.kind != "photo") fail(400, "Only photos can be rotated", "not_photo")
        val deg = c.json.int("deg") ?: 90
        val src = files[m.body.substringAfter("/files/", "")]
        val turned = src?.let { rotateImage(it.bytes, deg) }
        if (turned != null) { m.body = saveFile(turned, "photo.png", "image/png"); m.thumb = m.body; m.fileSize = turned.size.toLong() }
        if ((deg / 90) % 2 != 0) m.width = m.height.also { m.height = m.width }
        m.edited = true
        pushEdited(ch, m, me)
        sent(messageDto(m, me.id))
    }
    r.patch("api/chats/{id}/messages/{msgId}") { c ->
        val (me, ch, m) = own(c)
        val text = c.json.str("body") ?: fail(400, "No text", "empty")
        if (m.kind == "text" || m.kind == "story") { if (text.isBlank()) fail(400, "The message is empty", "empty"); m.body = text }
        else m.caption = text.ifBlank { null }
        m.edited = true
        pushEdited(ch, m, me)
        sent(messageDto(m, me.id))
    }
    r.post("api/chats/{id}/delete-messages") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val list = (c.json.longs("ids") ?: emptyList()).mapNotNull { id -> visible(ch, me.id).firstOrNull { it.id == id } }
        if (c.json.str("scope") == "all") {
            if (ch.isGroup && !ch.isAdmin(me.id) && list.any { it.senderId != me.id }) fail(403, "You can only delete your own messages for everyone", "forbidden")
            list.forEach { it.deleted = true; ch.pins.remove(it.id); ch.adminPins.remove(it.id) }
            if (list.isNotEmpty()) pushChat(ch, me.id) { mapOf("type" to "deleted", "chatId" to ch.id, "ids" to list.map { it.id }) }
        } else ch.state(me.id).hiddenIds += list.map { it.id }
        ok()
    }
    r.post("api/chats/{id}/read") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val last = ch.messages.lastOrNull { !it.deleted }?.id ?: 0L
        val st = ch.state(me.id)
        if (last > st.lastRead) {
            st.lastRead = last
            pushChat(ch, me.id) { mapOf("type" to "read", "chatId" to ch.id, "lastReadId" to last) }
        }
        ok()
    }
    r.post("api/chats/{id}/messages/{msgId}/played") { c ->
        val me = c.me; val ch = chat(c.id(), me); val m = msg(ch, c.id("msgId"), me)
        if (m.senderId != me.id && !m.played) {
            m.played = true
            pushChat(ch, me.id) { mapOf("type" to "played", "chatId" to ch.id, "messageId" to m.id) }
        }
        ok()
    }
    r.post("api/chats/{id}/messages/{msgId}/react") { c ->
        val me = c.me; val ch = chat(c.id(), me); val m = msg(ch, c.id("msgId"), me)
        val e = c.json.str("emoji")?.takeIf { it.isNotBlank() } ?: fail(400, "No emoji", "no_emoji")
        val who = m.reactions.getOrPut(e) { linkedSetOf() }
        if (!who.remove(me.id)) who += me.id
        if (who.isEmpty()) m.reactions.remove(e)
        pushChat(ch, me.id) { mapOf("type" to "reaction", "chatId" to ch.id, "messageId" to m.id, "reactions" to reactionsDto(m, it)) }
        ok("reactions" to reactionsDto(m, me.id))
    }
    r.post("api/chats/{id}/pin") { c ->
        val me = c.me; val ch = chat(c.id(), me); val m = msg(ch, c.json.long("messageId") ?: 0, me)
        if (ch.isGroup && !ch.isAdmin(me.id) && !ch.membersCanPin) fail(403, "Only the owner and assistants can pin messages here", "forbidden")
        ch.pins.getOrPut(m.id) { linkedSetOf() } += me.id
        if (ch.isGroup && ch.isAdmin(me.id)) ch.adminPins += m.id
        pushPins(ch, me.id)
        ok()
    }
    r.post("api/chats/{id}/unpin") { c ->
        val me = c.me; val ch = chat(c.id(), me); val id = c.json.long("messageId") ?: 0
        // in a direct chat either side takes a pin off, whoever set it
        if (!ch.isGroup) ch.pins.remove(id)
        ch.pins[id]?.remove(me.id)
        if (ch.pins[id]?.isEmpty() == true) ch.pins.remove(id)
        if (ch.isAdmin(me.id)) ch.adminPins.remove(id)
        pushPins(ch, me.id)
        ok()
    }
    r.post("api/chats/{id}/forward") { c ->
        val me = c.me; val target = chat(c.id(), me)
        val src = messages[c.json.long("messageId") ?: 0]?.takeIf { s -> !s.deleted && chats[s.chatId]?.let { it.active(me.id) && visible(it, me.id).contains(s) } == true }
            ?: fail(404, "Message not found", "message_not_found")
        val author = users[src.senderId]
        val m = Message(nextId(), target.id, me.id, src.kind, src.body).apply {
            fileName = src.fileName; fileSize = src.fileSize; duration = src.duration; poster = src.poster; thumb = src.thumb
            width = src.width; height = src.height; note = src.note; caption = src.caption
            storyId = src.storyId; storyPreview = src.storyPreview; storyMode = src.storyMode; storyAuthorVid = src.storyAuthorVid
            forwardedFromName = src.forwardedFromName ?: author?.name; forwardedFromVid = src.forwardedFromVid ?: author?.vid
        }
        sent(post(target, me, m))
    }
    r.post("api/chats/{id}/post-arrange") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val gid = c.json.str("groupId")?.ifBlank { null }
        val list = (c.json.longs("orderedIds") ?: emptyList()).map { msg(ch, it, me) }
        if (list.any { it.senderId != me.id }) fail(403, "You can only arrange your own messages", "not_yours")
        list.forEachIndexed { i, m -> m.groupId = gid; m.groupPos = if (gid == null) 0 else i; pushEdited(ch, m, me) }
        val (pins, admin, my) = pinLists(ch, me.id)
        ok("messages" to list.map { messageDto(it, me.id) }, "pinnedMessageIds" to pins,
            "adminPinnedMessageIds" to admin, "myPinnedMessageIds" to my, "hasMore" to false)
    }

    // ---------- calendar and content tabs ----------
    r.get("api/chats/{id}/activity-days") { c ->
        val me = c.me; val tz = c.query("tzMin")?.toIntOrNull() ?: 0
        ok("days" to visible(chat(c.id(), me), me.id).map { localDay(it.createdAt, tz).toString() }.distinct())
    }
    r.get("api/chats/{id}/message-at-day") { c ->
        val me = c.me; val tz = c.query("tzMin")?.toIntOrNull() ?: 0
        val d = c.query("date")?.trim().orEmpty()
        val day = runCatching { LocalDate.parse(d.take(10)) }.recoverCatching { LocalDate.parse(d, DateTimeFormatter.ofPattern("dd.MM.yyyy")) }
            .getOrElse { fail(400, "The date must look like 2024-05-01", "bad_date") }
        ok("messageId" to (visible(chat(c.id(), me), me.id).firstOrNull { localDay(it.createdAt, tz) == day }?.id ?: 0L))
    }
    r.get("api/chats/{id}/content") { c ->
        val me = c.me; val ch = chat(c.id(), me)
        val type = c.query("type").orEmpty()
        val pick: (Message) -> Boolean = when (type) {
            "photo" -> { m -> m.kind == "photo" }
            "video" -> { m -> m.kind == "video" && !m.note }
            "voice" -> { m -> m.kind == "voice" }
            "note" -> { m -> m.kind == "video" && m.note }
            "file" -> { m -> m.kind == "file" }
            "link" -> { m -> m.kind == "text" && Regex("https?://|link\\.example/").containsMatchIn(m.body) }
            else -> fail(400, "Unknown content type: $type", "bad_type")
        }
        val all = visible(ch, me.id).filter(pick).reversed()
        val off = c.query("offset")?.toIntOrNull() ?: 0; val lim = c.query("limit")?.toIntOrNull() ?: 60
        ok("items" to all.drop(off).take(lim).map { messageDto(it, me.id) }, "total" to all.size)
    }
}
