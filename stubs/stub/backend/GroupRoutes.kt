// Backend stand-in for the ru.pelvevex.app tests and start command: groups (settings, avatar and banners,
// members and roles, invites, aliases, joining, the catalog). A test double for the app's backend; not the real server.
package stub.backend

fun Store.groupRoutes(r: Router) {
    val aliasRe = Regex("[a-z0-9_]{3,32}")
    fun aliasProblem(a: String, chatId: Long): String? = when {
        !aliasRe.matches(a) -> "The public id must be 3–32 characters: latin letters, digits and _"
        chats.values.any { it.alias == a && it.id != chatId } -> "The public id @$a is already taken"
        userByVid(a) != null -> "The public id @$a is already taken by a user"
        else -> null
    }
    /** An invite token, a public alias, or group_<chatId>; the flag says whether it was the invite token. */
    fun resolve(x: String): Pair<Chat, Boolean> {
        val key = x.trim().removePrefix("@")
        chats.values.firstOrNull { it.isGroup && it.inviteToken == key }?.let { return it to true }
        chats.values.firstOrNull { it.isGroup && it.alias == key.lowercase() }?.let { return it to false }
        key.removePrefix("group_").toLongOrNull()?.takeIf { key.startsWith("group_") }?.let { id -> chats[id]?.takeIf { it.isGroup }?.let { return it to false } }
        fail(404, "This invite link is invalid or the group no longer exists", "invite_not_found")
    }
    fun member(c: Ctx, ch: Chat): Member = ch.members[c.id("userId")] ?: fail(404, "This user is not in the group", "not_member")
    fun canManage(ch: Chat, me: User, m: Member) {
        requireAdmin(ch, me)
        if (m.userId == me.id) fail(400, "You cannot do this to yourself", "self")
        if (m.role == "owner" || (m.role == "assistant" && ch.members[me.id]?.role != "owner")) fail(403, "You cannot do this to the owner or another assistant", "forbidden")
    }
    fun addMember(ch: Chat, u: User) {
        val old = ch.members[u.id]
        if (old?.banned == true) fail(403, "${u.name} is banned in this group", "banned")
        if (old == null) ch.members[u.id] = Member(u.id, "member")
        ch.state(u.id).hidden = false
    }
    fun banners(ch: Chat) = ok("banners" to bannersDto(ch), "urls" to ch.banners.map { it.url })

    r.post("api/chats/group") { c ->
        val me = c.me
        val title = c.json.str("title")?.trim().orEmpty().ifEmpty { fail(400, "Enter a group name", "bad_title") }
        val ch = Chat(nextId(), true).apply { this.title = title.take(128); ownerId = me.id; inviteToken = hex(12) }
        ch.members[me.id] = Member(me.id, "owner")
        (c.json.longs("memberIds") ?: emptyList()).mapNotNull { users[it]?.takeIf { u -> !u.deleted && !blockedEither(u, me) } }.forEach { addMember(ch, it) }
        chats[ch.id] = ch
        pushGroup(ch, "group_members", me.id)
        ok("chatId" to ch.id, "id" to ch.id, "title" to ch.title)
    }
    r.get("api/chats/{id}/group") { c -> ok("group" to groupDto(group(c.id(), c.me), c.me)) }
    r.patch("api/chats/{id}/group") { c ->
        val me = c.me; val ch = group(c.id(), me); val j = c.json
        requireAdmin(ch, me)
        j.str("title")?.let { ch.title = it.trim().ifEmpty { fail(400, "Enter a group name", "bad_title") }.take(128) }
        j.str("description")?.let { ch.description = it.ifBlank { null } }
        j.bool("bannerAutoScroll")?.let { ch.bannerAutoScroll = it }
        j.int("bannerInterval")?.let { ch.bannerInterval = it.coerceIn(1, 600) }
        j.str("joinMode")?.let { if (it != "open" && it != "invite") fail(400, "joinMode must be open or invite", "bad_mode"); ch.joinMode = it }
        j.bool("membersCanPin")?.let { ch.membersCanPin = it }
        j.str("countryCode")?.let { if (it.isNotEmpty() && Geo.country(it) == null) fail(400, "Unknown country", "bad_country"); ch.countryCode = it.uppercase().ifEmpty { null } }
        j.str("cityId")?.let { if (it.isNotEmpty() && Geo.city(it) == null) fail(400, "Unknown city", "bad_city"); ch.cityId = it.ifEmpty { null } }
        j.str("avatarUrl")?.let { ch.avatarUrl = it.ifBlank { null } }
        pushGroup(ch, "group_updated", me.id)
        ok()
    }
    r.post("api/chats/{id}/avatar") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        val f = c.file()
        ch.avatarUrl = saveFile(f.bytes, f.fileName ?: "group.jpg", f.contentType)
        pushGroup(ch, "group_updated", me.id)
        ok("avatarUrl" to ch.avatarUrl, "url" to ch.avatarUrl)
    }
    r.post("api/chats/{id}/banner") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        val f = c.file()
        ch.banners += Banner(nextId(), saveFile(f.bytes, f.fileName ?: "banner.jpg", f.contentType))
        pushGroup(ch, "group_updated", me.id)
        banners(ch)
    }
    r.patch("api/chats/{id}/banners/order") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        val ids = c.json.longs("ids") ?: emptyList()
        val sorted = ch.banners.sortedBy { b -> ids.indexOf(b.id).let { if (it < 0) Int.MAX_VALUE else it } }
        ch.banners.clear(); ch.banners += sorted
        pushGroup(ch, "group_updated", me.id)
        banners(ch)
    }
    r.delete("api/chats/{id}/banner/{bannerId}") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        if (!ch.banners.removeAll { it.id == c.id("bannerId") }) fail(404, "Banner not found", "not_found")
        pushGroup(ch, "group_updated", me.id)
        banners(ch)
    }

    // ---------- members ----------
    r.get("api/chats/{id}/members") { c ->
        val me = c.me; val ch = group(c.id(), me)
        val order = mapOf("owner" to 0, "assistant" to 1, "member" to 2)
        ok("members" to ch.members.values.sortedWith(compareBy({ it.banned }, { order[it.role] ?: 3 })).mapNotNull { m ->
            val u = users[m.userId] ?: return@mapNotNull null
            linkedMapOf("id" to u.id, "name" to u.name, "pelvevexId" to u.vid, "avatarUrl" to u.avatarUrl, "role" to m.role,
                "banned" to m.banned, "muted" to mutedNow(m.muted, m.mutedUntil), "mutedUntil" to m.mutedUntil,
                "online" to online(u), "lastSeen" to if (u.showLastSeen) iso(seenAt(u)) else null)
        }, "myRole" to ch.members.getValue(me.id).role)
    }
    r.post("api/chats/{id}/members") { c ->
        val me = c.me; val ch = group(c.id(), me)
        if (ch.joinMode != "open") requireAdmin(ch, me)
        val ids = c.json.longs("userIds") ?: emptyList()
        if (ids.isEmpty()) fail(400, "Choose someone to add", "empty")
        ids.map { userById(it) }.forEach { if (blockedEither(it, me)) fail(403, "You cannot add ${it.name}", "blocked"); addMember(ch, it) }
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.delete("api/chats/{id}/members/{userId}") { c ->
        val me = c.me; val ch = group(c.id(), me); val m = member(c, ch)
        canManage(ch, me, m)
        ch.members.remove(m.userId)
        push(m.userId, mapOf("type" to "group_removed", "chatId" to ch.id, "title" to ch.title, "role" to "", "banned" to false))
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.post("api/chats/{id}/members/{userId}/role") { c ->
        val me = c.me; val ch = group(c.id(), me); val m = member(c, ch)
        if (ch.members[me.id]?.role != "owner") fail(403, "Only the owner can change roles", "forbidden")
        val role = c.json.str("role")
        if (role != "assistant" && role != "member") fail(400, "The role must be assistant or member", "bad_role")
        if (m.role == "owner" || m.banned) fail(400, "This member's role cannot be changed", "bad_target")
        m.role = role
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.post("api/chats/{id}/members/{userId}/mute") { c ->
        val me = c.me; val ch = group(c.id(), me); val m = member(c, ch)
        canManage(ch, me, m)
        val (muted, until) = parseMute(c.json.str("duration") ?: "forever")
        m.muted = muted; m.mutedUntil = until
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.post("api/chats/{id}/members/{userId}/ban") { c ->
        val me = c.me; val ch = group(c.id(), me); val m = member(c, ch)
        canManage(ch, me, m)
        val ban = c.json.bool("ban") ?: !m.banned
        if (ban) {
            m.banned = true; m.role = "member"
            systemLine(ch, me, "${userById(m.userId).name} was banned", "moderation")
            push(m.userId, mapOf("type" to "group_removed", "chatId" to ch.id, "title" to ch.title, "role" to "", "banned" to true))
        } else if (m.banned) ch.members.remove(m.userId)
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.post("api/chats/{id}/owner/{userId}") { c ->
        val me = c.me; val ch = group(c.id(), me); val m = member(c, ch)
        if (ch.ownerId != me.id) fail(403, "Only the owner can hand the group over", "forbidden")
        if (m.banned || m.userId == me.id) fail(400, "Choose another member of the group", "bad_target")
        ch.members.getValue(me.id).role = "assistant"; m.role = "owner"; ch.ownerId = m.userId
        pushGroup(ch, "group_members", me.id)
        ok()
    }
    r.post("api/chats/{id}/leave") { c -> leaveGroup(group(c.id(), c.me), c.me); ok() }

    // ---------- alias, invites, joining, catalog ----------
    r.post("api/chats/{id}/alias") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        val a = (c.json.str("alias") ?: "").trim().removePrefix("@").lowercase()
        if (a.isNotEmpty()) aliasProblem(a, ch.id)?.let { fail(400, it, "bad_alias") }
        ch.alias = a.ifEmpty { null }
        pushGroup(ch, "group_updated", me.id)
        ok()
    }
    r.get("api/chats/alias-free") { c ->
        c.me
        val a = (c.query("alias") ?: "").trim().removePrefix("@").lowercase()
        val problem = aliasProblem(a, c.query("chatId")?.toLongOrNull() ?: 0)
        ok("valid" to aliasRe.matches(a), "free" to (problem == null), "reason" to problem)
    }
    fun invite(ch: Chat) = ok("token" to ch.inviteToken, "url" to "https://link.example/join/${ch.inviteToken}")
    r.get("api/chats/{id}/invite") { c -> invite(group(c.id(), c.me)) }
    r.post("api/chats/{id}/invite/rotate") { c ->
        val me = c.me; val ch = group(c.id(), me); requireAdmin(ch, me)
        ch.inviteToken = hex(12)
        invite(ch)
    }
    r.get("api/chats/invite-info/{x}") { c ->
        val me = c.me; val (ch, _) = resolve(c.param("x"))
        ok("chatId" to ch.id, "title" to ch.title, "avatarUrl" to ch.avatarUrl, "membersCount" to ch.activeIds().size, "member" to ch.active(me.id))
    }
    r.post("api/chats/join/{token}") { c ->
        val me = c.me; val (ch, byInvite) = resolve(c.param("token"))
        if (!ch.active(me.id)) {
            if (ch.members[me.id]?.banned == true) fail(403, "You are banned in this group", "banned")
            if (!byInvite && ch.joinMode != "open") fail(403, "This group can only be joined by an invite link", "invite_only")
            addMember(ch, me)
            pushGroup(ch, "group_members", me.id)
        }
        ok("chatId" to ch.id, "title" to ch.title)
    }
    r.get("api/chats/groups/search") { c ->
        val me = c.me
        val q = c.query("q")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        val country = c.query("country"); val city = c.query("city")
        ok("groups" to chats.values.filter { ch ->
            ch.isGroup && ch.members[me.id]?.banned != true && (q.isEmpty() || ch.title.lowercase().contains(q) || ch.alias?.contains(q) == true) &&
                (country.isNullOrEmpty() || ch.countryCode.equals(country, true)) && (city.isNullOrEmpty() || ch.cityId == city)
        }.sortedByDescending { it.activeIds().size }.take(50).map { catalogDto(it) })
    }
}
