/*
 * Shows the user's notification list and lets them open, select and delete entries.
 * NotificationsScreen loads the list and its lifetime in hours through AuthRepository, then marks
 * everything read and resets the badge. It keeps the list, the loading flag and the selected ids
 * in Compose state. Each entry is drawn by NotificationRow, which uses the private helpers at the
 * end to turn the UTC creation time into a countdown and an "ago" label, and to pull the story id
 * and preview URL out of the JSON data field. A long press starts multi-select, and both delete
 * paths go through a confirm dialog before the server call and the local list update.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch
import org.json.JSONObject
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.NotificationDto
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Draws one notification as avatar, name with event text, optional handle, expiry countdown,
 * relative time and an optional story thumbnail. It owns no state: the selection flags and both
 * click handlers come from the caller, so tapping only reports the event upward.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NotificationRow(
    n: NotificationDto,
    ttlHours: Int,
    selected: Boolean,
    selectMode: Boolean,
    onTap: () -> Unit,
    onLongTap: () -> Unit,
) {
    val ctx = LocalContext.current
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                if (selected)
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                else Color.Transparent,
            )
            .combinedClickable(onClick = onTap, onLongClick = onLongTap)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Аватар отправителя
        Box {
            // A blank actor name is replaced by "?" so the avatar still has something to draw
            // from; the size is fixed at 46dp.
            ChatAvatar(n.actorName.ifBlank { "?" }, 46.dp, n.actorAvatarUrl)
            // The round badge over the avatar's corner appears only while the screen is selecting;
            // it is filled with the primary color and gets a check mark only for selected rows.
            if (selectMode) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(
                            if (selected) MaterialTheme.colorScheme.primary
                            else LocalPelvevexColors.current.surfaceLight,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (selected) Icon(
                        painterResource(R.drawable.ic_check), null,
                        modifier = Modifier.size(11.dp),
                        tint = LocalPelvevexColors.current.onBrand,
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Жирное имя + обычный текст события (как в PELVEVEX/Instagram)
            Row(verticalAlignment = Alignment.Top) {
                // The bold name carries a trailing space so the event text in the next Text reads
                // as one sentence; a blank name falls back to the user_default string.
                Text(
                    text = (n.actorName.ifBlank { stringResource(R.string.user_default) }) + " ",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = notifText(ctx, n.type),
                    color = LocalPelvevexColors.current.textSecondary,
                    fontSize = 14.sp,
                )
            }
            // The handle is shown lowercased and only when it is non-blank, so rows without an id
            // lose this line instead of showing a bare "@".
            if (n.actorPelvevexId.isNotBlank()) {
                Text(
                    "@${n.actorPelvevexId.lowercase()}",
                    color = LocalPelvevexColors.current.textMuted,
                    fontSize = 12.sp,
                )
            }
            // Таймер «исчезнет» под текстом
            hoursLeft(ctx, n.createdAt, ttlHours)?.let { (text, fraction) ->
                Spacer(Modifier.height(4.dp))
                Text(
                    text = text,
                    color = LocalPelvevexColors.current.textMuted,
                    fontSize = 10.5.sp,
                )
                // The countdown text and bar appear only when hoursLeft returns a value, so a
                // missing or unparsable timestamp hides them both.
                Spacer(Modifier.height(3.dp))
                // Перевёрнутый таймер: заполнен в начале, убывает к правому краю
                Box(
                    Modifier
                        .width(64.dp)
                        .height(1.5.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(LocalPelvevexColors.current.border),
                ) {
                    // The inner bar fills `fraction` of the 64dp track: a new notification shows a
                    // full bar, one halfway through its lifetime shows 32dp, and an expired one
                    // shows nothing.
                    Box(
                        Modifier
                            .fillMaxWidth(fraction)
                            .height(1.5.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(LocalPelvevexColors.current.brandGradient),
                    )
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // notifAgo returns an empty string on bad input, so this column then takes no space.
        Text(
            text = notifAgo(ctx, n.createdAt),
            color = LocalPelvevexColors.current.textMuted,
            fontSize = 12.sp,
        )
        // Крохотное превью сториса — если реакция/ответ на историю
        val preview = storyPreviewOf(n)
        // The 34×46dp thumbnail is drawn only when the data field has a usable preview URL; the
        // surfaceLight background stays visible while the image loads or if it fails.
        if (preview.isNotBlank()) {
            Spacer(Modifier.width(10.dp))
            Box(
                Modifier
                    .size(34.dp, 46.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(LocalPelvevexColors.current.surfaceLight),
            ) {
                AsyncImage(
                    model = preview,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Screen entry point. The default onOpenStory reads the signed-in user's id from TokenStorage and
 * opens StoryOverlay at the given story. It parses the argument with toLong, which works here
 * because the only caller passes a positive Long turned into text.
 */
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    // By default the story (always the user's own) opens in the story overlay.
    onOpenStory: (String) -> Unit = LocalContext.current.let { c -> { sid: String -> StoryOverlay.show(TokenStorage(c).getPelvevexId(), startStoryId = sid.toLong()) } },
) {
    val ctx = LocalContext.current
    // The repository and the coroutine scope are kept across recompositions; the scope runs the
    // delete calls started from the dialogs.
    val repo = remember { AuthRepository(ctx) }
    val scope = rememberCoroutineScope()

    var notifications by remember { mutableStateOf<List<NotificationDto>>(emptyList()) }
    var ttlHours by remember { mutableStateOf(24) }
    var loading by remember { mutableStateOf(true) }
    var notice by remember { mutableStateOf<String?>(null) }
    var confirmClear by remember { mutableStateOf(false) }
    var confirmDeleteSelected by remember { mutableStateOf(false) }
    // The selected notification ids; being a snapshot list, adding or removing an id recomposes
    // the header and the rows.
    val selected = remember { mutableStateListOf<Long>() }
    // Select mode is not stored on its own but derived: it lasts exactly while at least one id is
    // selected, so clearing the list or untoggling the last row ends it.
    val selectMode = selected.isNotEmpty()

    // Only a successful result replaces the list and ttlHours. On any other result the previous
    // values stay, which on first load means an empty list and the default 24 hours. The loading
    // flag is cleared in every case, so a failed load ends in the empty state rather than a
    // spinner.
    suspend fun reload() {
        when (val r = repo.myNotifications()) {
            is ApiResult.Ok -> { notifications = r.data.notifications; ttlHours = r.data.ttlHours }
            else -> {}
        }
        loading = false
    }

    // Keyed on Unit, so this runs once when the screen enters composition. The list is fetched
    // before notifications are marked read, and the local badge is cleared afterwards. The result
    // of readNotifications is not checked.
    LaunchedEffect(Unit) {
        reload()
        repo.readNotifications()
        // Прочитано — сбрасываем счётчик бейджа
        NotificationsBadge.clear()
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onBack),
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In select mode the back arrow becomes a close icon that only clears the
                // selection; the screen is left only when nothing is selected.
                Icon(
                    painter = painterResource(
                        if (selectMode) R.drawable.ic_close else R.drawable.ic_arrow_back,
                    ),
                    contentDescription = if (selectMode) stringResource(R.string.action_deselect)
                    else stringResource(R.string.action_back),
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { if (selectMode) selected.clear() else onBack() },
                    tint = MaterialTheme.colorScheme.onBackground,
                )
                Spacer(Modifier.width(14.dp))
                // The title switches to a count of selected items while selecting, for example "3"
                // passed to the selected_count string.
                Text(
                    text = if (selectMode) stringResource(R.string.selected_count, selected.size)
                    else stringResource(R.string.notifications_title),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 19.sp, fontWeight = FontWeight.Bold,
                )
                // Delete appears only while selecting. Clear-all appears only outside select mode
                // and only when there is something to clear.
                if (selectMode) {
                    // Удалить выбранные
                    Text(
                        stringResource(R.string.action_delete),
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { confirmDeleteSelected = true },
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                } else if (notifications.isNotEmpty()) {
                    Text(
                        stringResource(R.string.action_clear),
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { confirmClear = true }
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        color = LocalPelvevexColors.current.textSecondary,
                        fontSize = 14.sp,
                    )
                }
            }

            when {
                // Branch order matters: the spinner wins over everything, and the empty message is
                // shown only after loading has finished.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(26.dp),
                        color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp,
                    )
                }
                notifications.isEmpty() -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_heart_outline),
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = LocalPelvevexColors.current.textMuted,
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = stringResource(R.string.notif_empty),
                            color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.notif_empty_sub),
                            color = LocalPelvevexColors.current.textSecondary,
                            fontSize = 13.sp, textAlign = TextAlign.Center,
                        )
                    }
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by notification id, so removing entries keeps each remaining
                    // row tied to its own item. Ids are expected to be unique within the list.
                    items(notifications, key = { it.id }) { n ->
                        NotificationRow(
                            n, ttlHours,
                            selected = n.id in selected,
                            selectMode = selectMode,
                            onTap = {
                                when {
                                    // Режим выбора — переключаем отметку
                                    selectMode -> {
                                        // Toggles this row; removing the last selected id drops
                                        // the screen out of select mode.
                                        if (n.id in selected) selected.remove(n.id)
                                        else selected.add(n.id)
                                    }
                                    // Уведомление о сторис → открываем историю
                                    n.type.startsWith("story_") -> {
                                        // storyIdOf yields 0 when data is missing, malformed or
                                        // has no storyId, so such a story notification does
                                        // nothing on tap.
                                        val sid = storyIdOf(n)
                                        if (sid > 0) onOpenStory(sid.toString())
                                    }
                                    // Подписки/лайки и прочее — открываем профиль отправителя
                                    // (массовое удаление — долгим нажатием)
                                    else -> onOpenProfile(n.actorPelvevexId)
                                }
                            },
                            onLongTap = {
                                if (!selectMode) selected.add(n.id)
                            },
                        )
                    }
                }
            }
        }

        // Локальная «верхушка» — тост по центру сверху
        PelvevexNotice(
            text = notice, modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
            onHidden = { notice = null },
        )
    }

    // The dialog takes a snapshot of the selected ids when it is composed. The coroutine then
    // deletes and filters exactly that set, even though it clears the live selection.
    if (confirmDeleteSelected) {
        val ids = selected.toList()
        PelvevexConfirmDialog(
            title = stringResource(R.string.notif_delete_selected_title),
            message = stringResource(R.string.notif_clear_message),
            confirmText = stringResource(R.string.action_delete),
            danger = true,
            onConfirm = {
                confirmDeleteSelected = false
                scope.launch {
                    // One request per id, sent one after another inside the same coroutine. No
                    // result is checked: the rows are removed locally and the notice is shown
                    // whatever the server answered.
                    ids.forEach { repo.deleteNotifications(it) }
                    selected.clear()
                    notifications = notifications.filter { it.id !in ids }
                    notice = ctx.getString(R.string.notify_deleted_selected)
                }
            },
            onDismiss = { confirmDeleteSelected = false },
        )
    }

    // Clearing everything calls deleteNotifications with no id. As with selected delete, the local
    // list is emptied and the notice shown without checking the outcome.
    if (confirmClear) {
        PelvevexConfirmDialog(
            title = stringResource(R.string.notif_clear_title),
            message = stringResource(R.string.notif_clear_message),
            confirmText = stringResource(R.string.action_clear),
            danger = true,
            onConfirm = {
                confirmClear = false
                scope.launch {
                    repo.deleteNotifications()
                    notifications = emptyList()
                    notice = ctx.getString(R.string.all_notify_cleared)
                }
            },
            onDismiss = { confirmClear = false },
        )
    }
}

/** Сколько осталось до удаления уведомления + доля остатка от всего срока (ttlHours). */
private fun hoursLeft(ctx: Context, iso: String?, ttlHours: Int): Pair<String, Float>? {
    // A null or blank timestamp yields null, which hides the countdown in the row.
    if (iso.isNullOrBlank()) return null
    return try {
        // The pattern covers only the first 19 characters, so take(19) strips fractional seconds
        // and any zone suffix. The time is then read as UTC, and a parse error falls through to
        // the catch and returns null.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val created = fmt.parse(iso.take(19)) ?: return null
        // Despite its name, leftMin is the number of whole minutes elapsed since creation, rounded
        // down.
        val leftMin = (System.currentTimeMillis() - created.time) / 60000
        val totalMin = ttlHours * 60L
        // Example with ttlHours 24: totalMin is 1440. A notification made 90 minutes ago has
        // remain 1350, fraction 0.9375 and text for 22 hours, because 1350 / 60 rounds down. Once
        // remain reaches 0, the expiring string is shown with an empty bar.
        val remain = (totalMin - leftMin).coerceAtLeast(0)
        // A creation time in the future makes remain larger than totalMin; the clamp keeps the bar
        // at full width.
        val fraction = (remain.toFloat() / totalMin).coerceIn(0f, 1f)
        val text = when {
            remain <= 0 -> ctx.getString(R.string.notif_expiring)
            remain < 60 -> ctx.getString(R.string.duration_left_min, remain)
            else -> ctx.getString(R.string.duration_left_hours, remain / 60)
        }
        text to fraction
    } catch (_: Exception) { null }
}

/**
 * Same parsing rules as hoursLeft, but failures give an empty label instead of null.
 */
private fun notifAgo(ctx: Context, iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val created = fmt.parse(iso.take(19)) ?: return ""
        // Example: 0 minutes (or a future time) gives just now, 59 gives 59 minutes, 61 gives 1
        // hour, 1439 gives 23 hours. Anything from 1440 minutes up shows the yesterday string,
        // however old it is.
        val min = (System.currentTimeMillis() - created.time) / 60000
        when {
            min < 1 -> ctx.getString(R.string.time_just_now)
            min < 60 -> ctx.getString(R.string.duration_min, min)
            min < 1440 -> ctx.getString(R.string.duration_hours, min / 60)
            else -> ctx.getString(R.string.date_yesterday_lower)
        }
    } catch (_: Exception) { "" }
}

/**
 * Maps the server's type string to event text. Only story_like has its own story wording; any
 * other type, including other story_ types that still open a story on tap, gets the generic
 * new-event text.
 */
private fun notifText(ctx: Context, type: String): String = ctx.getString(
    when (type) {
        "follow" -> R.string.event_followed_you
        "story_like" -> R.string.event_liked_story
        "like" -> R.string.event_liked
        "comment" -> R.string.event_commented
        "gift" -> R.string.event_gift
        else -> R.string.notif_event_new_lower
    },
)

/** Сторис из уведомления реакции/ответа (data={"storyId":N}) */
private fun storyIdOf(n: NotificationDto): Long =
    runCatching { JSONObject(n.data ?: return 0L).optLong("storyId", 0L) }.getOrDefault(0L)

/** Превью сториса из data */
private fun storyPreviewOf(n: NotificationDto): String {
    // No data field means no preview.
    val d = n.data ?: return ""
    val url = runCatching { JSONObject(d).optString("preview") }.getOrNull().orEmpty()
    // The "null" check drops a JSON null value, which optString returns as the text "null", as
    // well as a missing or blank field. An empty result tells the row to skip the thumbnail.
    return if (url.isBlank() || url == "null") "" else url
}
