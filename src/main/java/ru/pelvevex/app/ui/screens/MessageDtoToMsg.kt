package ru.pelvevex.app.ui.screens

import android.content.Context
import ru.pelvevex.app.data.auth.MessageDto
import ru.pelvevex.app.data.auth.ReactionDto
import ru.pelvevex.app.data.auth.formatMsgDate
import ru.pelvevex.app.data.auth.formatMsgDateLong
import ru.pelvevex.app.data.auth.formatMsgTime
import ru.pelvevex.app.data.auth.msgDay
import ru.pelvevex.app.data.stickers.absStickerUrl

/** Seconds as m:ss (h:mm:ss from an hour on): 75 → "1:15". */
internal fun formatDuration(sec: Int): String {
    val s = sec.coerceAtLeast(0)
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** Server message → UI bubble. For media kinds body is the media URL and the caption is the text. */
internal fun MessageDto.toMsg(ctx: Context): Msg {
    val k = when (kind) {
        "photo" -> MsgKind.PHOTO
        "voice" -> MsgKind.VOICE
        "video" -> MsgKind.VIDEO
        "file" -> MsgKind.FILE
        "system" -> MsgKind.SYSTEM
        "sticker" -> MsgKind.STICKER
        "story" -> MsgKind.STORY
        else -> MsgKind.TEXT
    }
    val media = k == MsgKind.PHOTO || k == MsgKind.VOICE || k == MsgKind.VIDEO || k == MsgKind.FILE || k == MsgKind.STICKER
    val abs = { u: String? -> if (u.isNullOrBlank()) "" else absStickerUrl(u) }
    val (day, dayLabel) = msgDay(ctx, createdAt)
    return Msg(
        id = id.toInt(), kind = k, mine = mine,
        text = if (media) caption.orEmpty() else body.orEmpty(),
        time = formatMsgTime(createdAt), caption = caption.orEmpty(),
        duration = if (duration > 0) formatDuration(duration) else "",
        mediaUrl = if (media) abs(body) else "",
        fileName = fileName.orEmpty(), fileSize = fileSize, poster = abs(poster), thumbUrl = abs(thumb),
        width = width, height = height, durationSec = duration,
        read = read, played = played, edited = edited,
        dayKey = day, dayLabel = dayLabel, dateFull = formatMsgDate(createdAt), dateLong = formatMsgDateLong(ctx, createdAt),
        isNote = note, replyText = replyText.orEmpty(), replyMine = replyMine, replyKind = replyKind.orEmpty(),
        replyToId = replyTo.toInt(), groupId = groupId.orEmpty(), groupPos = groupPos, reactions = reactions.orEmpty(),
        link = link.orEmpty(), senderId = senderId, senderName = senderName.orEmpty(),
        senderPelvevexId = senderPelvevexId.orEmpty(), senderAvatarUrl = senderAvatarUrl.orEmpty(),
        sysType = sysType.orEmpty(), pinnedByAdmin = pinnedByAdmin == true, pinnedByMe = pinnedByMe == true,
        storyId = storyId, storyPreview = abs(storyPreview), storyShare = storyMode == "share",
        storyAuthorVid = storyAuthorVid.orEmpty(),
        forwardedFromName = forwardedFromName.orEmpty(), forwardedFromPelvevexId = forwardedFromPelvevexId.orEmpty(),
    )
}

/** My reaction [emoji] toggled on [list]: added (count + 1, mine) or taken back (count − 1, dropped at 0). */
internal fun applyReactionToggle(list: List<ReactionDto>, emoji: String): List<ReactionDto> {
    val cur = list.firstOrNull { it.emoji == emoji }
    return when {
        cur == null -> list + ReactionDto(emoji, 1, true)
        cur.mine -> list.mapNotNull { if (it.emoji != emoji) it else if (it.count > 1) it.copy(count = it.count - 1, mine = false) else null }
        else -> list.map { if (it.emoji == emoji) it.copy(count = it.count + 1, mine = true) else it }
    }
}

/** Plain text of [msg] for the clipboard or a forward preview: its text, else what it holds. */
internal fun copyText(msg: Msg, ctx: Context): String = msg.text.ifBlank {
    when (msg.kind) {
        MsgKind.PHOTO -> ctx.getString(ru.pelvevex.app.R.string.kind_photo)
        MsgKind.VIDEO -> ctx.getString(ru.pelvevex.app.R.string.kind_video)
        MsgKind.VOICE -> ctx.getString(ru.pelvevex.app.R.string.kind_voice_short)
        MsgKind.FILE -> msg.fileName
        MsgKind.STICKER -> msg.mediaUrl
        else -> msg.link
    }
}
