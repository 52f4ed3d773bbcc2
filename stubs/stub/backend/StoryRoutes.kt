// Backend stand-in for the ru.pelvevex.app tests and start command: stories (feed, publishing, views,
// likes, replies) and highlights. A test double for the app's backend; not the real server.
package stub.backend

/**
 * Registers the story and highlight handlers on the router, and each one reads and changes the
 * Store's in-memory maps of stories, highlights, users and chats. Local helpers do the shared
 * work: they keep unexpired, visible stories, turn a missing story or highlight into a 404, and
 * turn a highlight that is not the caller's into a 403. The feed takes authors from followed users
 * and the caller's members of direct chats. Authors with a story the caller has not viewed come
 * first, then the rest by descending createdAt of each author's last listed story, paged with an
 * offset of 0 and a limit of 20 by default. Deleting a story also strips it from every highlight
 * and resets a matching cover id to 0.
 */
fun Store.storyRoutes(r: Router) {
    fun active(u: User, viewer: User) = stories.values.filter { it.authorId == u.id && it.expiresAt > now() && storyVisible(it, viewer) }
    fun story(c: Ctx): Story = stories[c.id()]?.takeIf { storyVisible(it, c.me) } ?: fail(404, "Story not found", "story_not_found")
    fun author(u: User) = linkedMapOf("userId" to u.id, "name" to u.name, "pelvevexId" to u.vid)
    fun highlight(c: Ctx, mine: Boolean): Highlight {
        val h = highlights[c.id()] ?: fail(404, "Highlight not found", "not_found")
        if (mine && h.ownerId != c.me.id) fail(403, "This is not your highlight", "forbidden")
        return h
    }
    fun ownStories(c: Ctx, ids: List<Long>?): List<Long> = (ids ?: emptyList()).onEach { id ->
        if (stories[id]?.authorId != c.me.id) fail(400, "Only your own stories can go into a highlight", "bad_story")
    }
    fun view(s: Story, u: User) { if (u.id != s.authorId) s.views.putIfAbsent(u.id, now()) }

    r.get("api/stories/feed") { c ->
        val me = c.me
        val peers = me.following + chats.values.filter { !it.isGroup && it.members.containsKey(me.id) }.flatMap { it.members.keys }
        val authors = peers.toSet().filter { it != me.id }.mapNotNull { users[it] }.filter { !it.deleted }
            .map { it to active(it, me) }.filter { it.second.isNotEmpty() }
            .sortedWith(compareBy<Pair<User, List<Story>>> { (_, l) -> l.all { me.id in it.views } }.thenByDescending { it.second.last().createdAt })
        val off = c.query("offset")?.toIntOrNull() ?: 0; val lim = c.query("limit")?.toIntOrNull() ?: 20
        val mine = active(me, me)
        ok("me" to linkedMapOf("storiesCount" to mine.size, "unseenCount" to mine.count { !seen(it, me.id) }, "coverUrl" to mine.lastOrNull()?.thumb),
            "authors" to authors.drop(off).take(lim).map { (u, l) ->
                linkedMapOf("userId" to u.id, "name" to u.name, "pelvevexId" to u.vid, "avatarUrl" to u.avatarUrl, "coverUrl" to l.last().thumb,
                    "storiesCount" to l.size, "unseenCount" to l.count { !seen(it, me.id) }, "isMe" to false)
            }, "hasMore" to (off + lim < authors.size))
    }
    r.get("api/stories/user/{vid}") { c ->
        val u = user(c.param("vid"))
        ok("author" to author(u), "stories" to active(u, c.me).map { storyDto(it, c.me.id) })
    }
    r.post("api/stories") { c ->
        val me = c.me; val f = c.file(except = "poster")
        val kind = c.text("kind")?.trim() ?: if (f.contentType?.startsWith("video/") == true) "video" else "photo"
        if (kind != "photo" && kind != "video") fail(400, "kind must be photo or video", "bad_kind")
        val url = saveFile(f.bytes, f.fileName ?: if (kind == "video") "story.mp4" else "story.jpg", f.contentType)
        val poster = c.parts.firstOrNull { it.name == "poster" && it.bytes.isNotEmpty() }?.let { saveFile(it.bytes, it.fileName ?: "poster.jpg", it.contentType) }
        val size = if (kind == "photo") imageSize(f.bytes) else null
        val audience = c.text("audience")?.trim().orEmpty()
        val s = Story(nextId(), me.id, kind, url, poster, c.text("width")?.trim()?.toIntOrNull() ?: size?.first ?: 0,
            c.text("height")?.trim()?.toIntOrNull() ?: size?.second ?: 0, c.text("durationSec")?.trim()?.toDoubleOrNull()?.toInt() ?: 0,
            audience == "close_friends")
        stories[s.id] = s
        ok("storyId" to s.id, "mediaUrl" to url)
    }
    r.delete("api/stories/{id}") { c ->
        val s = story(c)
        if (s.authorId != c.me.id) fail(403, "This is not your story", "forbidden")
        stories.remove(s.id)
        highlights.values.forEach { it.storyIds.remove(s.id); if (it.coverStoryId == s.id) it.coverStoryId = 0 }
        ok("message" to "Story deleted")
    }
    r.get("api/stories/{id}/viewers") { c ->
        val s = story(c)
        if (s.authorId != c.me.id) fail(403, "Only the author can see the viewers", "forbidden")
        ok("viewers" to s.views.entries.sortedByDescending { it.value }.mapNotNull { (uid, at) ->
            val u = users[uid]?.takeIf { !it.deleted } ?: return@mapNotNull null
            linkedMapOf("id" to u.id, "name" to u.name, "pelvevexId" to u.vid, "avatarUrl" to u.avatarUrl, "viewedAt" to iso(at), "liked" to (uid in s.likes))
        })
    }
    r.post("api/stories/{id}/view") { c -> view(story(c), c.me); ok() }
    r.post("api/stories/{id}/like") { c ->
        val me = c.me; val s = story(c)
        view(s, me)
        if (s.likes.add(me.id)) notify(users.getValue(s.authorId), "story_like", me, mapOf("storyId" to s.id, "preview" to s.thumb))
        ok()
    }
    r.post("api/stories/{id}/reply") { c ->
        val me = c.me; val s = story(c)
        val text = c.json.str("text")?.takeIf { it.isNotBlank() } ?: fail(400, "The reply is empty", "empty")
        val a = users.getValue(s.authorId)
        if (a.id == me.id) fail(400, "You cannot reply to your own story", "self")
        view(s, me)
        val ch = openDirect(me, a)
        post(ch, me, Message(nextId(), ch.id, me.id, "story", text).apply {
            storyId = s.id; storyPreview = s.thumb; storyMode = "reply"; storyAuthorVid = a.vid
        })
        notify(a, "story_reply", me, mapOf("storyId" to s.id, "preview" to s.thumb, "text" to text.take(200)))
        ok()
    }

    // ---------- highlights ----------
    fun cover(h: Highlight) = h.coverUrl ?: (stories[h.coverStoryId] ?: h.storyIds.firstNotNullOfOrNull { stories[it] })?.thumb
    r.get("api/highlights/user/{vid}") { c ->
        val u = user(c.param("vid"))
        ok("highlights" to highlights.values.filter { it.ownerId == u.id }.map { h ->
            linkedMapOf("id" to h.id, "title" to h.title, "count" to h.storyIds.count { id -> stories[id]?.let { storyVisible(it, c.me) } == true }, "coverUrl" to cover(h))
        })
    }
    r.get("api/highlights/{id}") { c ->
        val h = highlight(c, false)
        ok("title" to h.title, "author" to author(users.getValue(h.ownerId)),
            "stories" to h.storyIds.mapNotNull { stories[it] }.filter { storyVisible(it, c.me) }.map { storyDto(it, c.me.id) })
    }
    r.post("api/highlights") { c ->
        val title = c.json.str("title")?.trim().orEmpty().ifEmpty { fail(400, "Enter a title", "bad_title") }
        val ids = ownStories(c, c.json.longs("storyIds"))
        val h = Highlight(nextId(), c.me.id, title.take(64)).apply { storyIds += ids.distinct() }
        highlights[h.id] = h
        ok("highlightId" to h.id)
    }
    r.patch("api/highlights/{id}") { c ->
        val h = highlight(c, true)
        c.json.str("title")?.let { h.title = it.trim().ifEmpty { fail(400, "Enter a title", "bad_title") }.take(64) }
        c.json.long("coverStoryId")?.let { id ->
            if (id !in h.storyIds) fail(400, "The cover must be one of the highlight's stories", "bad_cover")
            h.coverStoryId = id; h.coverUrl = null
        }
        ok()
    }
    r.delete("api/highlights/{id}") { c -> highlights.remove(highlight(c, true).id); ok() }
    r.post("api/highlights/{id}/items") { c ->
        val h = highlight(c, true)
        ownStories(c, c.json.longs("storyIds")).forEach { if (it !in h.storyIds) h.storyIds += it }
        ok()
    }
    r.delete("api/highlights/{id}/items/{storyId}") { c ->
        val h = highlight(c, true)
        if (!h.storyIds.remove(c.id("storyId"))) fail(404, "This story is not in the highlight", "not_found")
        ok()
    }
    r.post("api/highlights/{id}/cover") { c ->
        val h = highlight(c, true); val f = c.file()
        h.coverUrl = saveFile(f.bytes, f.fileName ?: "cover.jpg", f.contentType ?: "image/jpeg")
        ok("coverUrl" to h.coverUrl)
    }
}
