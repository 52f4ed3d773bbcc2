// Backend stand-in for the ru.pelvevex.app tests and start command: accounts, profile, geo, users and
// follows, devices, notifications, stickers and coins. A test double for the app's backend; not the real server.
package stub.backend

/**
 * Registers handlers on the given Router. Each handler reads the request through Ctx, changes the
 * Store's in-memory maps and lists in place, and either returns an ok(...) map or stops through
 * fail(status, message, code), which the dispatcher turns into an error body with that status.
 * Register stores a hex token under the lower-cased e-mail in verifyTokens. Verify-email removes
 * that token and signs the user in, and login refuses any account whose e-mail is not yet
 * verified. Reset-password likewise uses up a resetTokens entry and removes all of that user's
 * access tokens, as account deletion also does. Deleted accounts stay in users with the deleted
 * flag set.
 */
fun Store.accountRoutes(r: Router) {
    fun me(c: Ctx) = linkedMapOf<String, Any?>("ok" to true, "user" to userDto(c.me, c.me.id))
    fun login(u: User) = ok("accessToken" to issueToken(u), "user" to userDto(u, u.id))
    fun checkPassword(pw: String?, rep: String?) {
        if (pw == null || pw.length < 8) fail(400, "The password must be at least 8 characters long", "weak_password")
        if (rep != null && rep != pw) fail(400, "The passwords do not match", "password_mismatch")
    }

    // ---------- auth ----------
    r.post("api/auth/register") { c ->
        val vid = normVid(c.json.str("pelvevexId") ?: "")
        val name = c.json.str("name")?.trim().orEmpty()
        val email = c.json.str("email")?.trim()?.lowercase().orEmpty()
        if (!Regex("[a-z0-9_.]{3,32}").matches(vid)) fail(400, "The PELVEVEX ID must be 3–32 characters: latin letters, digits, _ and .", "bad_id")
        if (name.isEmpty()) fail(400, "Please enter your name", "bad_name")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(400, "Please enter a valid e-mail address", "bad_email")
        checkPassword(c.json.str("password"), c.json.str("passwordRepeat"))
        if (userByVid(vid) != null) fail(409, "The PELVEVEX ID @$vid is already taken", "id_taken")
        if (users.values.any { !it.deleted && it.email == email }) fail(409, "An account with this e-mail already exists", "email_taken")
        val u = User(nextId(), vid, name, email, c.json.str("password")!!)
        users[u.id] = u
        verifyTokens[email] = hex().also { mailLog?.invoke("mail to $email: verify token $it") }
        ok("message" to "Account created. We sent a confirmation link to $email")
    }
    r.post("api/auth/verify-email") { c ->
        val t = c.json.str("token") ?: ""
        val email = verifyTokens.entries.firstOrNull { it.value == t }?.key
            ?: fail(400, "This confirmation link is invalid or has already been used", "bad_token")
        verifyTokens.remove(email)
        val u = users.values.first { !it.deleted && it.email == email }
        u.emailVerified = true
        login(u)
    }
    r.post("api/auth/login") { c ->
        val l = c.json.str("login")?.trim().orEmpty()
        val u = users.values.firstOrNull { !it.deleted && (it.email == l.lowercase() || it.vid == normVid(l)) }
        if (u == null || u.password != c.json.str("password")) fail(401, "Wrong login or password", "bad_credentials")
        if (!u.emailVerified) fail(403, "Please confirm your e-mail first: we sent a link to ${u.email}", "email_not_verified")
        login(u)
    }
    r.get("api/auth/me") { c -> me(c) }
    r.post("api/auth/forgot-password") { c ->
        val email = c.json.str("email")?.trim()?.lowercase().orEmpty()
        if (users.values.any { !it.deleted && it.email == email }) resetTokens[email] = hex().also { mailLog?.invoke("mail to $email: reset token $it") }
        ok("message" to "If an account uses $email, we sent a link to reset the password")
    }
    r.post("api/auth/reset-password") { c ->
        val t = c.json.str("token") ?: ""
        val email = resetTokens.entries.firstOrNull { it.value == t }?.key
            ?: fail(400, "This reset link is invalid or has already been used", "bad_token")
        checkPassword(c.json.str("password"), c.json.str("passwordRepeat"))
        val u = users.values.first { !it.deleted && it.email == email }
        u.password = c.json.str("password")!!
        resetTokens.remove(email)
        tokens.values.removeAll { it == u.id }
        ok("message" to "Password changed. Sign in with the new password")
    }

    // ---------- account ----------
    r.post("api/me/password") { c ->
        val cur = c.json.str("currentPassword")
        val new = c.json.str("newPassword")
        if (cur != c.me.password) fail(400, "The current password is wrong", "bad_password")
        checkPassword(new, c.json.str("passwordRepeat"))
        c.me.password = new!!
        ok("message" to "Password changed")
    }
    r.delete("api/me") { c ->
        val u = c.me
        if (c.json.str("password") != u.password) fail(400, "Wrong password", "bad_password")
        chats.values.filter { it.isGroup && it.members.containsKey(u.id) }.forEach { leaveGroup(it, u) }
        users.values.forEach { it.following.remove(u.id); it.closeFriends.remove(u.id) }
        u.deleted = true; u.email = ""; u.following.clear()
        tokens.values.removeAll { it == u.id }
        devices.removeAll { it.userId == u.id }
        sockets.remove(u.id)?.forEach { it.close(1000, "account deleted") }
        ok("message" to "Account deleted")
    }
    r.post("api/me/phone/request-code") { c ->
        if (c.me.phone.isNullOrBlank()) fail(400, "Add a phone number to your profile first", "no_phone")
        c.me.phoneCode = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
        ok("message" to "We sent a code to ${c.me.phone}")
    }
    r.post("api/me/phone/confirm") { c ->
        val u = c.me
        if (u.phoneCode == null || c.json.str("code")?.trim() != u.phoneCode) fail(400, "Wrong code", "bad_code")
        u.phoneVerified = true; u.phoneCode = null
        ok("message" to "Phone number confirmed")
    }
    r.get("api/me/devices") { c ->
        ok("devices" to devices.filter { it.userId == c.me.id }.map { linkedMapOf("id" to it.id, "platform" to it.platform, "updatedAt" to iso(it.updatedAt)) })
    }
    r.delete("api/me/devices/{id}") { c ->
        if (!devices.removeAll { it.id == c.id() && it.userId == c.me.id }) fail(404, "Device not found", "not_found")
        ok()
    }
    r.post("api/devices") { c ->
        val t = c.json.str("token")?.takeIf { it.isNotBlank() } ?: fail(400, "No device token", "no_token")
        val d = devices.firstOrNull { it.token == t } ?: Device(nextId(), c.me.id, t, "android").also { devices += it }
        d.userId = c.me.id; d.platform = c.json.str("platform") ?: "android"; d.updatedAt = now()
        ok()
    }

    // ---------- profile ----------
    r.patch("api/me/profile") { c ->
        val u = c.me; val j = c.json
        j.str("bio")?.let { u.bio = it.ifBlank { null } }
        j.str("avatarUrl")?.let { u.avatarUrl = it.ifBlank { null } }
        j.str("countryCode")?.let {
            if (it.isNotEmpty() && Geo.country(it) == null) fail(400, "Unknown country", "bad_country")
            u.countryCode = it.uppercase().ifEmpty { null }
        }
        j.str("cityId")?.let {
            if (it.isNotEmpty() && Geo.city(it) == null) fail(400, "Unknown city", "bad_city")
            u.cityId = it.ifEmpty { null }
        }
        j.str("cityCustom")?.let { u.cityCustom = it.ifBlank { null } }
        j.str("gender")?.let {
            if (it.isNotEmpty() && it != "male" && it != "female") fail(400, "Gender must be male or female", "bad_gender")
            u.gender = it.ifEmpty { null }
        }
        j.str("birthDate")?.let {
            if (it.isNotEmpty() && age(it) == null) fail(400, "The birth date must look like 1990-12-31", "bad_date")
            u.birthDate = it.take(10).ifEmpty { null }
        }
        j.bool("showCountry")?.let { u.showCountry = it }
        j.bool("showCity")?.let { u.showCity = it }
        j.bool("showBirthDate")?.let { u.showBirthDate = it }
        j.bool("showAge")?.let { u.showAge = it }
        j.str("phone")?.let { if (it.trim() != u.phone) { u.phone = it.trim().ifEmpty { null }; u.phoneVerified = false } }
        j.bool("findableByPhone")?.let { u.findableByPhone = it }
        j.str("whoCanMessage")?.let {
            if (it != "all" && it != "following") fail(400, "whoCanMessage must be all or following", "bad_value")
            u.whoCanMessage = it
        }
        j.bool("showLastSeen")?.let { u.showLastSeen = it }
        ok("message" to "Saved")
    }
    r.post("api/me/avatar") { c ->
        val f = c.file()
        c.me.avatarUrl = saveFile(f.bytes, f.fileName ?: "avatar.jpg", f.contentType)
        ok("avatarUrl" to c.me.avatarUrl, "url" to c.me.avatarUrl)
    }

    // ---------- geo ----------
    r.get("api/geo/countries") { _ ->
        ok("countries" to Geo.countries.map { linkedMapOf("code" to it.code, "name" to it.name, "nameEn" to it.nameEn, "phoneCode" to it.phoneCode) })
    }
    r.get("api/geo/cities") { c ->
        val q = c.query("q")?.trim()?.lowercase().orEmpty()
        val list = Geo.cities.filter { it.country.equals(c.query("country"), true) && (q.isEmpty() || it.name.lowercase().contains(q) || it.nameEn.lowercase().contains(q)) }
            .sortedByDescending { it.population }.take(c.query("limit")?.toIntOrNull() ?: 20)
        ok("cities" to list.map { linkedMapOf("id" to it.id, "name" to it.name, "region" to it.region, "population" to it.population) })
    }

    // ---------- users ----------
    fun list(c: Ctx, l: Iterable<User>) = ok("users" to l.filter { !it.deleted }.map { userDto(it, c.me.id) })
    r.get("api/users") { c ->
        val me = c.me
        val q = normVid(c.query("search") ?: "")
        val country = c.query("country"); val city = c.query("city"); val gender = c.query("gender")
        val found = users.values.filter { u ->
            !u.deleted && u.id != me.id && me.id !in u.blocked &&
                (q.isEmpty() || u.name.lowercase().contains(q) || u.vid.contains(q) || (u.findableByPhone && u.phone != null && u.phone!!.filter(Char::isDigit) == q.filter(Char::isDigit) && q.any(Char::isDigit))) &&
                (country.isNullOrEmpty() || (u.showCountry && u.countryCode.equals(country, true))) &&
                (city.isNullOrEmpty() || (u.showCity && u.cityId == city)) && (gender.isNullOrEmpty() || u.gender == gender)
        }
        list(c, found.take(50))
    }
    r.get("api/users/{vid}") { c -> ok("user" to userDto(user(c.param("vid")), c.me.id)) }
    r.post("api/users/{vid}/follow") { c ->
        val me = c.me; val u = user(c.param("vid"))
        if (u.id == me.id) fail(400, "You cannot follow yourself", "self")
        if (blockedEither(me, u)) fail(403, "You cannot follow this user", "blocked")
        if (me.following.add(u.id)) notify(u, "follow", me)
        ok()
    }
    r.delete("api/users/{vid}/follow") { c -> c.me.following.remove(user(c.param("vid")).id); ok() }
    r.post("api/users/{vid}/block") { c ->
        val me = c.me; val u = user(c.param("vid"))
        if (u.id == me.id) fail(400, "You cannot block yourself", "self")
        me.blocked += u.id; me.following.remove(u.id); u.following.remove(me.id); me.closeFriends.remove(u.id)
        ok()
    }
    r.delete("api/users/{vid}/block") { c -> c.me.blocked.remove(user(c.param("vid")).id); ok() }
    r.get("api/users/{vid}/followers") { c -> list(c, followersOf(user(c.param("vid")))) }
    r.get("api/users/{vid}/following") { c -> list(c, user(c.param("vid")).following.mapNotNull { users[it] }) }
    r.get("api/me/followers") { c -> list(c, followersOf(c.me)) }
    r.get("api/me/following") { c -> list(c, c.me.following.mapNotNull { users[it] }) }
    r.get("api/me/close-friends") { c -> list(c, c.me.closeFriends.mapNotNull { users[it] }) }
    r.post("api/me/close-friends") { c ->
        val j = c.json
        val u = j.str("pelvevexId")?.let { user(it) } ?: fail(400, "Which user?", "no_user")
        val on = j.bool("on") ?: (u.id !in c.me.closeFriends)
        if (on) c.me.closeFriends += u.id else c.me.closeFriends -= u.id
        ok()
    }

    // ---------- notifications ----------
    r.get("api/me/notifications") { c ->
        notifications.removeAll { now() - it.createdAt > 24 * 3600_000L }
        val mine = notifications.filter { it.userId == c.me.id }.sortedByDescending { it.id }
        ok("unread" to mine.count { !it.read }, "ttlHours" to 24, "notifications" to mine.map { notificationDto(it) })
    }
    r.post("api/me/notifications/read") { c -> notifications.filter { it.userId == c.me.id }.forEach { it.read = true }; ok() }
    r.delete("api/me/notifications") { c ->
        val ids = c.json.longs("ids")
        val n = notifications.count { it.userId == c.me.id && (ids == null || it.id in ids) }
        notifications.removeAll { it.userId == c.me.id && (ids == null || it.id in ids) }
        ok("message" to "Deleted: $n")
    }

    // ---------- stickers and coins ----------
    r.get("api/stickers/state") { c ->
        ok("vcoins" to c.me.vcoins, "ownedPackIds" to c.me.ownedPacks.toList())
    }
    r.post("api/stickers/buy") { c ->
        val me = c.me
        val p = stickerPacks.firstOrNull { it.id == c.json.str("packId") } ?: fail(404, "Sticker pack not found", "not_found")
        if (!p.isFree && p.id !in me.ownedPacks) {
            if (me.vcoins < p.price) fail(402, "Not enough V-coins: the pack costs ${p.price}, you have ${me.vcoins}", "insufficient_funds")
            me.vcoins -= p.price
        }
        me.ownedPacks += p.id
        ok("vcoins" to me.vcoins, "balance" to me.vcoins, "ownedPackIds" to me.ownedPacks.toList())
    }
}
