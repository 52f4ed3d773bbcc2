// Backend stand-in for the ru.pelvevex.app tests and start command: the in-memory state, the shared
// operations and the JSON shapes of the app's DTOs. A test double for the app's backend; not the real server.
package stub.backend

import okhttp3.WebSocket
import java.security.SecureRandom
import java.time.LocalDate
import java.time.Period

class Store {
    var origin = "http://127.0.0.1"
    private var seq = 0L
    fun nextId() = ++seq
    private val random = SecureRandom()
    fun hex(bytes: Int = 16) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    val users = linkedMapOf<Long, User>()
    val tokens = hashMapOf<String, Long>()
    val verifyTokens = hashMapOf<String, String>()  // e-mail → token
    val resetTokens = hashMapOf<String, String>()   // e-mail → token
    val chats = linkedMapOf<Long, Chat>()
    val messages = hashMapOf<Long, Message>()
    val stories = linkedMapOf<Long, Story>()
    val highlights = linkedMapOf<Long, Highlight>()
    val notifications = mutableListOf<Notification>()
    val devices = mutableListOf<Device>()
    val files = hashMapOf<String, StoredFile>()
    val sockets = hashMapOf<Long, MutableList<WebSocket>>()
    /** Mail is not sent; each verify/reset token is kept per address, and also handed here if set (the start command prints it). */
    var mailLog: ((String) -> Unit)? = null

    // ---------- users and tokens ----------
    fun normVid(v: String) = v.trim().removePrefix("@").lowercase()
    fun userByToken(t: String?): User? = t?.let { tokens[it] }?.let { users[it] }?.takeIf { !it.deleted }
        ?.also { it.lastSeen = now() }
    fun userByVid(v: String): User? = normVid(v).let { vid -> users.values.firstOrNull { !it.deleted && it.vid == vid } }
    fun user(v: String): User = userByVid(v) ?: fail(404, "User not found", "user_not_found")
    fun userById(id: Long): User = users[id]?.takeIf { !it.deleted } ?: fail(404, "User not found", "user_not_found")
    fun issueToken(u: User): String = hex().also { tokens[it] = u.id }
    fun online(u: User) = !sockets[u.id].isNullOrEmpty() || now() - u.lastSeen < 120_000
    fun seenAt(u: User) = if (!sockets[u.id].isNullOrEmpty()) now() else u.lastSeen
    fun blockedEither(a: User, b: User) = b.id in a.blocked || a.id in b.blocked

    fun saveFile(bytes: ByteArray, name: String?, type: String?): String {
        val clean = (name ?: "file").substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(80).ifEmpty { "file" }
        val key = "${hex(8)}/$clean"
        files[key] = StoredFile(bytes, type?.takeIf { it.isNotBlank() && it != "application/octet-stream" } ?: guessType(clean))
        return "$origin/files/$key"
    }

    // ---------- realtime ----------
    fun push(userId: Long, env: Map<String, Any?>) {
        val text = gson.toJson(env)
        sockets[userId]?.toList()?.forEach { it.send(text) }
    }

    fun pushPresence(u: User) {
        val peers = chats.values.filter { !it.isGroup && it.members.containsKey(u.id) }.flatMap { it.members.keys } + followersOf(u).map { it.id }
        val env = mapOf("type" to "presence", "pelvevexId" to u.vid, "online" to online(u),
            "lastSeen" to if (u.showLastSeen) iso(seenAt(u)) else null)
        peers.toSet().filter { it != u.id }.forEach { push(it, env) }
    }

    fun notify(target: User, type: String, actor: User, data: Map<String, Any?>? = null) {
        if (target.id == actor.id) return
        val n = Notification(nextId(), target.id, type, actor.id, data?.let { gson.toJson(it) })
        notifications += n
        push(target.id, mapOf("type" to "notification", "event" to notificationDto(n)))
    }

    fun followersOf(u: User) = users.values.filter { !it.deleted && u.id in it.following }

    // ---------- chats ----------
    fun chat(id: Long, me: User): Chat = chats[id]?.takeIf { it.active(me.id) } ?: fail(404, "Chat not found", "chat_not_found")
    fun group(id: Long, me: User): Chat = chat(id, me).takeIf { it.isGroup } ?: fail(404, "Group not found", "group_not_found")
    fun requireAdmin(c: Chat, me: User) { if (!c.isAdmin(me.id)) fail(403, "Only the owner or an assistant can do this", "forbidden") }
    fun peerOf(c: Chat, me: User): User? = c.members.keys.firstOrNull { it != me.id }?.let { users[it] }

    fun findDirect(a: User, b: User): Chat? =
        chats.values.firstOrNull { !it.isGroup && it.members.keys == setOf(a.id, b.id) }

    fun openDirect(a: User, b: User): Chat = findDirect(a, b) ?: Chat(nextId(), false).also { c ->
        if (a.id == b.id) fail(400, "You cannot start a chat with yourself", "self")
        if (b.id in a.blocked) fail(403, "You have blocked this user", "blocked")
        if (a.id in b.blocked) fail(403, "This user has restricted messages to them", "blocked")
        c.members[a.id] = Member(a.id, "member"); c.members[b.id] = Member(b.id, "member")
        chats[c.id] = c
    }

    fun visible(c: Chat, viewer: Long): List<Message> {
        val st = c.state(viewer)
        return c.messages.filter { !it.deleted && it.id > st.clearedUpTo && it.id !in st.hiddenIds }
    }

    fun mutedNow(muted: Boolean, until: Long) = muted && (until <= 0 || until > now())

    /** "off", "forever" or hours such as "1h", "5h", "24h" → (muted, mutedUntil ms; 0 = forever). */
    fun parseMute(d: String): Pair<Boolean, Long> {
        if (d == "off") return false to 0L
        if (d == "forever") return true to 0L
        val m = Regex("(\\d+)h").matchEntire(d) ?: fail(400, "Unknown mute duration: $d", "bad_duration")
        return true to now() + m.groupValues[1].toLong() * 3_600_000L
    }

    fun preview(m: Message): String = when (m.kind) {
        "photo" -> m.caption?.takeIf { it.isNotBlank() } ?: "📷 Photo"
        "video" -> if (m.note) "Video message" else m.caption?.takeIf { it.isNotBlank() } ?: "🎬 Video"
        "voice" -> "🎤 Voice message"
        "file" -> m.caption?.takeIf { it.isNotBlank() } ?: m.fileName ?: "File"
        "sticker" -> "Sticker"
        else -> m.body
    }.take(200)

    /** Stores [m], shows the chat again to everyone, and pushes "message" to the other members. */
    fun post(c: Chat, sender: User, m: Message): Map<String, Any?> {
        if (c.isGroup) {
            val mem = c.members[sender.id]
            if (mem == null || mem.banned) fail(403, "You are not a member of this group", "not_member")
            if (mutedNow(mem.muted, mem.mutedUntil)) fail(403, "You are muted in this group", "muted")
        } else {
            val peer = peerOf(c, sender) ?: fail(404, "Chat not found", "chat_not_found")
            if (peer.deleted) fail(403, "This account was deleted", "deleted")
            if (peer.id in sender.blocked) fail(403, "You have blocked this user", "blocked")
            if (sender.id in peer.blocked) fail(403, "This user has restricted messages to them", "blocked")
            if (peer.whoCanMessage == "following" && sender.id !in peer.following && c.messages.none { it.senderId == peer.id })
                fail(403, "${peer.name} accepts messages only from people they follow", "privacy")
        }
        c.messages += m
        messages[m.id] = m
        c.states.values.forEach { it.hidden = false }
        c.state(sender.id).lastRead = m.id
        for (uid in c.activeIds()) if (uid != sender.id) {
            val st = c.state(uid)
            push(uid, linkedMapOf("type" to "message", "chatId" to c.id, "message" to messageDto(m, uid),
                "fromName" to sender.name, "fromPelvevexId" to sender.vid, "fromAvatarUrl" to sender.avatarUrl,
                "preview" to preview(m), "muted" to mutedNow(st.muted, st.mutedUntil), "isGroup" to c.isGroup,
                "chatTitle" to if (c.isGroup) c.title else sender.name, "chatAvatarUrl" to if (c.isGroup) c.avatarUrl else sender.avatarUrl))
        }
        return messageDto(m, sender.id)
    }

    /** A system line of group [c] about what [actor] did ([sysType] "moderation" for an admin's action), pushed to its members. */
    fun systemLine(c: Chat, actor: User, body: String, sysType: String? = null) {
        val m = Message(nextId(), c.id, actor.id, "system", body).also { it.sysType = sysType }
        c.messages += m
        messages[m.id] = m
        pushChat(c, actor.id) { uid -> linkedMapOf("type" to "message", "chatId" to c.id, "message" to messageDto(m, uid), "fromName" to actor.name,
            "fromPelvevexId" to actor.vid, "fromAvatarUrl" to actor.avatarUrl, "preview" to m.body,
            "muted" to c.state(uid).let { mutedNow(it.muted, it.mutedUntil) }, "isGroup" to true, "chatTitle" to c.title, "chatAvatarUrl" to c.avatarUrl) }
    }

    /** Pushes [env] (built per recipient) to every active member but [except]. */
    fun pushChat(c: Chat, except: Long, env: (Long) -> Map<String, Any?>) {
        c.activeIds().filter { it != except }.forEach { push(it, env(it)) }
    }

    fun pinLists(c: Chat, viewer: Long): Triple<List<Long>, List<Long>, List<Long>> {
        val visibleIds = visible(c, viewer).map { it.id }.toSet()
        val mine = c.pins.filter { viewer in it.value }.keys.filter { it in visibleIds }.sorted()
        val admin = if (c.isGroup) c.adminPins.filter { it in visibleIds }.sorted() else emptyList()
        val all = if (c.isGroup) (admin + mine).distinct().sorted() else c.pins.filter { it.value.isNotEmpty() }.keys.filter { it in visibleIds }.sorted()
        return Triple(all, admin, mine)
    }

    fun pushPins(c: Chat, except: Long) = pushChat(c, except) { uid ->
        val (all, admin, mine) = pinLists(c, uid)
        mapOf("type" to "pins", "chatId" to c.id, "pinnedMessageIds" to all, "adminPinnedMessageIds" to admin, "myPinnedMessageIds" to mine)
    }

    fun pushGroup(c: Chat, type: String, except: Long, to: Collection<Long> = c.activeIds()) {
        to.filter { it != except }.forEach { uid ->
            val mem = c.members[uid]
            push(uid, mapOf("type" to type, "chatId" to c.id, "title" to c.title, "role" to (mem?.role ?: ""), "banned" to (mem?.banned == true)))
        }
    }

    /** Removes the chat from [me]'s list: a direct chat is hidden and cleared for them; a group is left (or ended by its owner). */
    fun deleteChatFor(c: Chat, me: User) {
        if (!c.isGroup) {
            c.state(me.id).apply { hidden = true; clearedUpTo = c.messages.maxOfOrNull { it.id } ?: 0; folderId = null; pinned = false }
        } else if (c.members[me.id]?.role == "owner") endGroup(c, me.id) else leaveGroup(c, me)
    }

    fun endGroup(c: Chat, except: Long) {
        val ids = c.activeIds()
        chats.remove(c.id)
        ids.filter { it != except }.forEach { push(it, mapOf("type" to "group_removed", "chatId" to c.id, "title" to c.title, "role" to "", "banned" to false)) }
    }

    fun leaveGroup(c: Chat, me: User) {
        val mem = c.members.remove(me.id) ?: return
        systemLine(c, me, "left the group")
        c.pins.values.forEach { it.remove(me.id) }
        if (mem.role == "owner") {
            val heir = c.members.values.filter { !it.banned }.let { l -> l.firstOrNull { it.role == "assistant" } ?: l.firstOrNull() }
            if (heir == null) { chats.remove(c.id); return }
            heir.role = "owner"; c.ownerId = heir.userId
        }
        pushGroup(c, "group_members", me.id)
    }

    // ---------- JSON shapes (every field of the DTOs, UTC ISO times) ----------
    fun age(birth: String?): Int? = runCatching { Period.between(LocalDate.parse(birth!!.take(10)), LocalDate.now()).years }.getOrNull()

    /** A user as the app reads it; `verified` and `isAdmin` are left out (no state holds them: the app's defaults stand). */
    fun userDto(u: User, viewer: Long): Map<String, Any?> {
        val me = u.id == viewer
        val v = users[viewer]
        return linkedMapOf(
            "id" to u.id, "name" to u.name, "pelvevexId" to u.vid, "email" to if (me) u.email else "",
            "emailVerified" to u.emailVerified, "bio" to u.bio,
            "city" to if (me || u.showCity) (Geo.city(u.cityId)?.name ?: u.cityCustom) else null,
            "avatarUrl" to u.avatarUrl,
            "lastSeenAt" to if (me || u.showLastSeen) iso(seenAt(u)) else null,
            "followers" to followersOf(u).size, "following" to u.following.count { users[it]?.deleted == false },
            "posts" to stories.values.count { it.authorId == u.id && it.expiresAt > now() },
            "isFollowing" to (v != null && u.id in v.following), "isBlocked" to (v != null && u.id in v.blocked), "isMe" to me,
            "countryCode" to if (me || u.showCountry) u.countryCode else null,
            "country" to if (me || u.showCountry) Geo.country(u.countryCode)?.name else null,
            "cityId" to if (me || u.showCity) u.cityId else null, "gender" to u.gender,
            "birthDate" to if (me || u.showBirthDate) u.birthDate else null, "age" to if (me || u.showAge) age(u.birthDate) else null,
            "showCountry" to u.showCountry, "showCity" to u.showCity, "showBirthDate" to u.showBirthDate, "showAge" to u.showAge,
            "cityCustom" to if (me || u.showCity) u.cityCustom else null, "phone" to if (me) u.phone else null,
            "phoneVerified" to u.phoneVerified, "findableByPhone" to u.findableByPhone, "whoCanMessage" to u.whoCanMessage,
            "showLastSeen" to u.showLastSeen, "vcoins" to if (me) u.vcoins else 0,
        )
    }

    fun peerDto(u: User) = linkedMapOf("id" to u.id, "name" to u.name, "pelvevexId" to u.vid, "avatarUrl" to u.avatarUrl)

    fun reactionsDto(m: Message, viewer: Long) = m.reactions.filter { it.value.isNotEmpty() }
        .map { (e, who) -> linkedMapOf("emoji" to e, "count" to who.size, "mine" to (viewer in who)) }

    fun messageDto(m: Message, viewer: Long): Map<String, Any?> {
        val c = chats[m.chatId]
        val s = users[m.senderId]
        val r = messages[m.replyTo]?.takeIf { m.replyTo > 0 && !it.deleted }
        val read = if (m.senderId == viewer) c?.activeIds()?.any { it != viewer && c.state(it).lastRead >= m.id } == true
        else (c?.state(viewer)?.lastRead ?: 0) >= m.id
        return linkedMapOf(
            "id" to m.id, "kind" to m.kind, "body" to m.body, "fileName" to m.fileName, "fileSize" to m.fileSize,
            "duration" to m.duration, "poster" to m.poster, "thumb" to m.thumb, "width" to m.width, "height" to m.height,
            "mine" to (m.senderId == viewer), "read" to read, "played" to m.played, "edited" to m.edited, "note" to m.note,
            "caption" to m.caption, "groupId" to m.groupId, "groupPos" to m.groupPos, "reactions" to reactionsDto(m, viewer),
            "replyTo" to m.replyTo, "replyText" to r?.let { preview(it) }, "replyMine" to (r?.senderId == viewer), "replyKind" to r?.kind,
            "createdAt" to iso(m.createdAt), "link" to Regex("https?://\\S+").find(m.body)?.value?.takeIf { m.kind == "text" }, "senderId" to m.senderId, "senderName" to s?.name,
            "senderPelvevexId" to s?.vid, "senderAvatarUrl" to s?.avatarUrl, "sysType" to m.sysType,
            "pinnedByAdmin" to (c?.isGroup == true && m.id in c.adminPins), "pinnedByMe" to (c?.pins?.get(m.id)?.contains(viewer) == true),
            "storyId" to m.storyId, "storyPreview" to m.storyPreview, "storyMode" to m.storyMode, "storyAuthorVid" to m.storyAuthorVid,
            "forwardedFromName" to m.forwardedFromName, "forwardedFromPelvevexId" to m.forwardedFromVid,
        )
    }

    fun folderDto(f: Folder) = linkedMapOf("id" to f.id, "name" to f.name, "position" to f.position,
        "pinned" to f.pinned, "collapsed" to f.collapsed, "scope" to f.scope)

    fun unread(c: Chat, viewer: Long) = c.state(viewer).lastRead.let { lr -> visible(c, viewer).count { it.senderId != viewer && it.id > lr } }

    fun chatSummary(c: Chat, me: User, matched: Boolean): Map<String, Any?> {
        val peer = peerOf(c, me)
        val last = visible(c, me.id).lastOrNull()
        val st = c.state(me.id)
        return linkedMapOf(
            "chatId" to c.id, "peerId" to (peer?.id ?: 0L), "peerName" to (peer?.name ?: ""), "peerPelvevexId" to (peer?.vid ?: ""),
            "peerAvatarUrl" to peer?.avatarUrl, "lastKind" to last?.kind, "lastBody" to last?.let { preview(it) },
            "lastAt" to iso(last?.createdAt ?: c.createdAt), "lastMine" to (last?.senderId == me.id), "matched" to matched,
            "unread" to unread(c, me.id), "muted" to mutedNow(st.muted, st.mutedUntil), "mutedUntil" to st.mutedUntil,
            "read" to (last != null && last.senderId == me.id && peer != null && c.state(peer.id).lastRead >= last.id),
            "folderId" to st.folderId, "sortPos" to st.sortPos, "pinned" to st.pinned,
        )
    }

    fun groupSummary(c: Chat, me: User, matched: Boolean): Map<String, Any?> {
        val last = visible(c, me.id).lastOrNull()
        val st = c.state(me.id)
        return linkedMapOf(
            "chatId" to c.id, "title" to c.title, "avatarUrl" to c.avatarUrl, "myRole" to (c.members[me.id]?.role ?: "member"),
            "membersCount" to c.activeIds().size, "lastKind" to last?.kind, "lastBody" to last?.let { preview(it) },
            "lastSenderName" to last?.let { users[it.senderId]?.name }, "lastAt" to iso(last?.createdAt ?: c.createdAt),
            "lastMine" to (last?.senderId == me.id), "matched" to matched, "countryCode" to c.countryCode, "cityId" to c.cityId,
            "unread" to unread(c, me.id), "muted" to mutedNow(st.muted, st.mutedUntil), "mutedUntil" to st.mutedUntil,
            "folderId" to st.folderId, "sortPos" to st.sortPos, "pinned" to st.pinned,
        )
    }

    fun groupDto(c: Chat, me: User): Map<String, Any?> {
        val st = c.state(me.id)
        return linkedMapOf(
            "chatId" to c.id, "title" to c.title, "description" to c.description, "avatarUrl" to c.avatarUrl,
            "bannerUrl" to c.banners.firstOrNull()?.url, "banners" to bannersDto(c), "bannerAutoScroll" to c.bannerAutoScroll,
            "bannerInterval" to c.bannerInterval, "joinMode" to c.joinMode, "membersCanPin" to c.membersCanPin,
            "ownerId" to c.ownerId, "membersCount" to c.activeIds().size, "myRole" to (c.members[me.id]?.role ?: "member"),
            "inviteToken" to c.inviteToken, "alias" to c.alias, "countryCode" to c.countryCode,
            "country" to Geo.country(c.countryCode)?.name, "cityId" to c.cityId, "city" to Geo.city(c.cityId)?.name,
            "muted" to mutedNow(st.muted, st.mutedUntil), "mutedUntil" to st.mutedUntil, "createdAt" to iso(c.createdAt),
        )
    }

    fun bannersDto(c: Chat) = c.banners.map { linkedMapOf("id" to it.id, "url" to it.url) }

    fun catalogDto(c: Chat) = linkedMapOf("chatId" to c.id, "title" to c.title, "alias" to c.alias, "avatarUrl" to c.avatarUrl,
        "country" to Geo.country(c.countryCode)?.name, "city" to Geo.city(c.cityId)?.name,
        "membersCount" to c.activeIds().size, "joinMode" to c.joinMode)

    fun notificationDto(n: Notification): Map<String, Any?> {
        val a = users[n.actorId]
        return linkedMapOf("id" to n.id, "type" to n.type, "actorName" to (a?.name ?: ""), "actorPelvevexId" to (a?.vid ?: ""),
            "actorAvatarUrl" to a?.avatarUrl, "data" to n.data, "createdAt" to iso(n.createdAt), "read" to n.read)
    }

    fun storyVisible(s: Story, viewer: User): Boolean {
        val a = users[s.authorId] ?: return false
        return a.id == viewer.id || (!a.deleted && !blockedEither(a, viewer) && (!s.closeFriends || viewer.id in a.closeFriends))
    }

    /** An author has seen their own stories; anyone else once they viewed it. */
    fun seen(s: Story, viewer: Long) = viewer == s.authorId || viewer in s.views

    fun storyDto(s: Story, viewer: Long) = linkedMapOf(
        "id" to s.id, "kind" to s.kind, "mediaUrl" to s.mediaUrl, "posterUrl" to s.posterUrl, "width" to s.width,
        "height" to s.height, "durationSec" to s.durationSec, "viewsCount" to s.views.size, "likesCount" to s.likes.size,
        "liked" to (viewer in s.likes), "createdAt" to iso(s.createdAt), "expiresAt" to iso(s.expiresAt),
        "inHighlight" to highlights.values.any { s.id in it.storyIds },
        "seen" to seen(s, viewer),
    )
}
