/*
 * Turns a chat message that carries an invite link or a profile reference into a card bubble
 * instead of plain text. The top-level helpers parse the text with three regexes. LinkCardBubble
 * uses them to pick a lookup key and resolves it through AuthRepository inside a LaunchedEffect.
 * It stores the outcome in a CardData state that drives what is drawn. Results go into the
 * process-wide CardCache, so a key seen again is answered from memory and keys that failed are not
 * requested again.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.InviteInfoResponse
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Карточка для ссылки‑инвайта `…/join/<токен>` и ссылки на профиль `…/@<id>`.
 * Вместо голого текста показываем компактную карточку, по кнопке на карточке —
 * переход в группу/профиль.
 *
 * Публичные хелперы [hasLinkCard] / [inviteLinkToken] / [pureIdOf] определяют,
 * есть ли в тексте такая ссылка. Кэш [CardCache] переживает рекомпозицию.
 */

private val INVITE_RE = Regex("""link\.example/join/([A-Za-z0-9_]+)""")
/**
 * Unlike the invite pattern, this one also accepts dots in the id, and find matches anywhere in
 * the text, so a profile link with surrounding words still counts.
 */
private val USER_LINK_RE = Regex("""link\.example/@([A-Za-z0-9_.]+)""")
private val PURE_ID_RE = Regex("""^@([A-Za-z0-9_.]{3,32})$""")

/** True, если текст — invite-ссылка …/join или ссылка/«чистый» @id — для пузырька-карточки. */
fun hasLinkCard(text: String): Boolean =
    inviteLinkToken(text) != null || pureIdOf(text) != null

/** Извлечь токен из invite-ссылки …/join/<token> (или null). */
fun inviteLinkToken(text: String): String? = INVITE_RE.find(text)?.groupValues?.get(1)

/** Извлечь id профиля из ссылки …/@id или из сообщения-«чистого id» (@id). */
fun pureIdOf(text: String): String? {
    // A profile link anywhere in the text takes precedence over the whole-message form checked
    // next.
    USER_LINK_RE.find(text)?.let { return it.groupValues[1] }
    PURE_ID_RE.find(text.trim())?.let { return it.groupValues[1] }  // только с @ — чистый id
    return null
}

/** session-кэш: профили по id, инвайты по токену + «не удалось» (чтобы не дёргать повторно). */
private object CardCache {
    /**
     * Plain HashMaps shared by every bubble for the life of the process; they are written from the
     * effects and click handlers below, and nothing here evicts entries.
     */
    val users = HashMap<String, UserDto>()
    val invites = HashMap<String, InviteInfoResponse>()
    /**
     * Holds keys of either kind, invite tokens or ids, whose invite lookup failed; LinkCardBubble
     * checks it before any network call and goes straight to the plain-text fallback for them.
     */
    val failed = HashSet<String>()
}

/**
 * Resolution state of one bubble: Loading until the effect finishes, then exactly one of a
 * profile, a group together with the token needed to join it, or Fail.
 */
private sealed interface CardData {
    data object Loading : CardData
    data object Fail : CardData
    data class User(val user: UserDto) : CardData
    data class Group(val info: InviteInfoResponse, val token: String) : CardData
}

/**
 * Renders one message as a card bubble aligned by mine, with the time under it; navigation and
 * error messages are handed back through the callbacks, and the composable itself only resolves
 * data and triggers the join.
 */
@Composable
fun LinkCardBubble(
    text: String,
    mine: Boolean,
    time: String,
    onOpenGroup: (chatId: Long, title: String) -> Unit,
    onOpenUser: (pelvevexId: String) -> Unit,
    onToast: (String) -> Unit,
) {
    val ctx = LocalContext.current
    // One repository instance is kept per bubble across recompositions rather than recreated on
    // each.
    val repo = remember { AuthRepository(ctx) }
    val scope = rememberCoroutineScope()
    // Keyed on text, so a bubble reused for a different message starts again from Loading while
    // the effect below relaunches for the same key.
    val data = remember(text) { mutableStateOf<CardData>(CardData.Loading) }
    // Not keyed on text; it is true only while a join request from this bubble is running.
    val joining = remember { mutableStateOf(false) }

    // Резолв данных.
    LaunchedEffect(text) {
        val inviteTok = inviteLinkToken(text)
        val pureId = pureIdOf(text)
        // An invite token wins over an id when the text has both; when neither helper matches, the
        // key is empty and the card falls back at once.
        val key = inviteTok ?: pureId ?: ""
        if (key.isBlank() || key in CardCache.failed) { data.value = CardData.Fail; return@LaunchedEffect }
        // Id path: a cached profile, then a group cached earlier under this same id, then a
        // network profile lookup; only a successful profile lookup stops here, and any error falls
        // through to the invite lookup below with the id as key.
        if (inviteTok == null && pureId != null) {
            // Не чат-ссылка → считаем что это id профиля.
            CardCache.users[pureId]?.let { data.value = CardData.User(it); return@LaunchedEffect }
            // Such an entry exists when an earlier run found the id was not a profile but did
            // resolve as an invite token.
            CardCache.invites[pureId]?.let { data.value = CardData.Group(it, pureId); return@LaunchedEffect }
            // A failed profile lookup is not recorded by itself; the key enters failed only when
            // the invite lookup below also fails, after which neither request is repeated this
            // session.
            when (val u = repo.getUser(pureId)) {
                is ApiResult.Ok -> { CardCache.users[pureId] = u.data; data.value = CardData.User(u.data); return@LaunchedEffect }
                is ApiResult.Err -> {} // не профиль — проверим, не инвайт ли
            }
        } else {
            // Invite path: only the invite cache is consulted before the network request below.
            CardCache.invites[inviteTok ?: ""]?.let { data.value = CardData.Group(it, inviteTok ?: ""); return@LaunchedEffect }
        }
        // чат-ссылка (или фолбэк не-ид) → пробуем как инвайт
        when (val inv = repo.inviteInfo(key)) {
            is ApiResult.Ok -> { CardCache.invites[key] = inv.data; data.value = CardData.Group(inv.data, key) }
            is ApiResult.Err -> { CardCache.failed.add(key); data.value = CardData.Fail }
        }
    }

    // The corner on the sender's side is sharpened to 4dp: top end for own messages, top start for
    // others.
    val bubbleShape = RoundedCornerShape(
        topStart = if (mine) 16.dp else 4.dp, topEnd = if (mine) 4.dp else 16.dp,
        bottomEnd = 16.dp, bottomStart = 16.dp,
    )
    val bg = if (mine) Color(0xFF241A38) else LocalPelvevexColors.current.surfaceLight
    // Own messages sit at the end of the row, others at the start.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        // Width is capped at 280dp, and clipping comes before background and border so both follow
        // the rounded shape.
        Column(
            Modifier.widthIn(max = 280.dp).clip(bubbleShape).background(bg)
                .border(1.dp, LocalPelvevexColors.current.brandGradient, bubbleShape).padding(12.dp),
        ) {
            when (val d = data.value) {
                CardData.Loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.state_loading), fontSize = 13.sp, color = LocalPelvevexColors.current.textSecondary)
                }
                is CardData.Group -> {
                            Text(stringResource(R.string.chat_invite), fontSize = 11.5.sp, color = LocalPelvevexColors.current.textSecondary)
                            Spacer(Modifier.height(8.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                ChatAvatar(d.info.title, 44.dp, d.info.avatarUrl)
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    Text(d.info.title, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                        color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    // The member count both picks the plural form and fills the
                                    // number into it.
                                    Text(
                                        pluralStringResource(R.plurals.members_count, d.info.membersCount, d.info.membersCount),
                                        fontSize = 11.5.sp, color = LocalPelvevexColors.current.textMuted,
                                    )
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                            Box(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(LocalPelvevexColors.current.brandGradient)
                                    .clickable(enabled = !joining.value) {
                                        // Members open the chat directly with the chatId and title
                                        // from the invite info; everyone else first joins with the
                                        // token.
                                        if (d.info.member) onOpenGroup(d.info.chatId, d.info.title)
                                        else scope.launch(Dispatchers.Main) { // navigation after the join runs on the main thread
                                            joining.value = true
                                            // On success, navigation uses the chatId and title
                                            // returned by the join, and the cached invite is
                                            // marked as member so cards resolved later for this
                                            // token offer Open instead of Join.
                                            when (val j = repo.joinGroup(d.token)) {
                                                is ApiResult.Ok -> { CardCache.invites[d.token] = d.info.copy(member = true); onOpenGroup(j.data.chatId, j.data.title) }
                                                is ApiResult.Err -> onToast(j.message)
                                            }
                                            // Runs after both outcomes, so the button shows its
                                            // label again after an error toast.
                                            joining.value = false
                                        }
                                    }
                                    .padding(vertical = 9.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The spinner replaces the label for the duration of the join.
                                if (joining.value) CircularProgressIndicator(modifier = Modifier.size(15.dp), strokeWidth = 2.dp, color = LocalPelvevexColors.current.onBrand)
                                else Text(stringResource(if (d.info.member) R.string.action_open else R.string.action_join),
                                    fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = LocalPelvevexColors.current.onBrand)
                            }
                }
                is CardData.User -> {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                ChatAvatar(d.user.name, 44.dp, d.user.avatarUrl)
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    Text(d.user.name, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    // The @ prefix is added back to the bare id for display.
                                    Text("@" + d.user.pelvevexId, fontSize = 11.5.sp, color = LocalPelvevexColors.current.textMuted)
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                            // The whole button area opens the profile by its id; unlike the group
                            // card, no request is made on tap.
                            Box(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(LocalPelvevexColors.current.brandGradient)
                                    .clickable { onOpenUser(d.user.pelvevexId) }
                                    .padding(vertical = 9.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(painterResource(R.drawable.ic_nav_profile), contentDescription = null, modifier = Modifier.size(14.dp), tint = LocalPelvevexColors.current.onBrand)
                                    Spacer(Modifier.width(6.dp))
                                    Text(stringResource(R.string.profile_title), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = LocalPelvevexColors.current.onBrand)
                                }
                            }
                }
                // On failure the original message text is shown unchanged, so the bubble degrades
                // to an ordinary text message.
                CardData.Fail -> Text(text, fontSize = 14.5.sp, color = MaterialTheme.colorScheme.onSurface)
            }
            Spacer(Modifier.height(4.dp))
            // Placed after the when, so the time appears at the end of the column under every
            // state.
            Text(time, fontSize = 10.5.sp, color = LocalPelvevexColors.current.textMuted, modifier = Modifier.align(Alignment.End))
        }
    }
}
