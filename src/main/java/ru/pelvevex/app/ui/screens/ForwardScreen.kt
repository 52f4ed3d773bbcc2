/*
 * Screens that pick where to forward messages. ForwardScreen reads the pending forward from
 * ForwardBus and wraps PeoplePicker, which loads the user's chats and runs debounced people and
 * group searches through ForwardPickerViewModel. A pick calls send, which goes through the view
 * model's forward and, on success, clears the bus and leaves. A busy flag stops a second forward
 * while one runs, and a short toast reports failure.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.ForwardBus
import ru.pelvevex.app.data.auth.FoundGroupDto
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.components.PelvevexToast
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Chat picker for the pending forward ([ForwardBus]): tapping a chat or a found user forwards the
 * pending messages there (a direct chat is created when needed), clears the bus and leaves —
 * through [onPicked] into that chat when given, else back.
 */
@Composable
fun ForwardScreen(onBack: () -> Unit, onPicked: ((vid: String, name: String) -> Unit)? = null) {
    // Screen-scoped view model that supplies both the chat list and the search results.
    val vm: ForwardPickerViewModel = viewModel()
    // Pending forward as state; null means there is nothing to forward.
    val pending by ForwardBus.pending.collectAsState()
    // True while a forward call runs, so extra taps are ignored.
    val busy = remember { mutableStateOf(false) }
    // Text of the failure toast; null hides it.
    val toast = remember { mutableStateOf<String?>(null) }
    // Read here in composition, because the forward callback cannot look up resources.
    val failed = stringResource(R.string.notice_failed)
    // chatId is null when a found user is tapped, so forward gets only the user's id.
    val send = { chatId: Long?, vid: String, name: String ->
        val p = pending
        if (p == null) onBack()
        else if (!busy.value) {
            // Set before the call, so a second tap during the request does nothing.
            busy.value = true
            // The callback gets the chat id used, or null on failure. busy is cleared in both
            // cases, so a retry is possible after a failure.
            vm.forward(chatId, vid, p.messageIds) { cid ->
                busy.value = false
                // On failure, the bus keeps the pending messages and the screen stays open.
                if (cid == null) toast.value = failed
                else { ForwardBus.clear(); onPicked?.invoke(vid, name) ?: onBack() }
            }
        }
    }
    // Keyed on the toast text: each new message starts a 2.5 s timer that clears it, and clearing
    // it ends the effect.
    LaunchedEffect(toast.value) { if (toast.value != null) { delay(2500); toast.value = null } }
    // Box so the toast can float over the picker.
    Box(Modifier.fillMaxSize()) {
        // The pending preview is the subtitle. A chat sends its chatId, while a found user sends
        // null so a chat can be created; no group callback is given, so groups are not searched
        // here.
        PeoplePicker(stringResource(R.string.forward_to), pending?.preview, vm, onBack,
            onChat = { send(it.chatId, it.peerPelvevexId, it.peerName) }, onUser = { send(null, it.pelvevexId, it.name) })
        // The toast sits at the bottom centre over the list.
        toast.value?.let { PelvevexToast(it, Modifier.align(Alignment.BottomCenter).padding(24.dp)) }
    }
}

/**
 * Back bar, title, search field and a list: the user's direct chats while the field is empty,
 * else the people (and, with [onGroup], the groups) the server finds from two characters on.
 */
@Composable
internal fun PeoplePicker(
    title: String, subtitle: String?, vm: ForwardPickerViewModel, onBack: () -> Unit,
    onChat: (ChatSummaryDto) -> Unit, onUser: (UserDto) -> Unit, onGroup: ((FoundGroupDto) -> Unit)? = null,
) {
    // Theme palette for the bar and list.
    val c = LocalPelvevexColors.current
    // Search text; its trimmed length picks which list is shown.
    val query = remember { mutableStateOf("") }
    // Direct chats shown while the query is short.
    val chats by vm.chats.collectAsState()
    // People found by the last search.
    val users by vm.results.collectAsState()
    // Groups found by the last search; used only when onGroup is given.
    val groups by vm.groups.collectAsState()
    // Loads the chats once per view model.
    LaunchedEffect(vm) { vm.load() }
    // Restarts on every change of the text, which cancels a search still waiting in its delay, so
    // only text left unchanged for 300 ms is searched.
    LaunchedEffect(query.value) {
        val q = query.value.trim()
        // Under two characters, old results are cleared and no request is sent.
        if (q.length < 2) { vm.clearSearch(); return@LaunchedEffect }
        // Debounce pause before the request.
        delay(300)
        vm.search(q)
        // Groups are searched only when the caller can handle a group pick.
        if (onGroup != null) vm.searchGroups(q)
    }
    // A swipe calls onBack, like the arrow.
    Column(Modifier.fillMaxSize().background(c.background).statusBarsPadding().swipeBack(onBack)) {
        // Top bar: back arrow, then the title and subtitle.
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back arrow that calls onBack.
            IconButton(onClick = onBack) { Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = c.textPrimary) }
            // Title column takes the width left after the arrow.
            Column(Modifier.weight(1f)) {
                // Title line.
                Text(title, color = c.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 18.sp)
                // The subtitle is drawn only when it has text, on one line.
                if (!subtitle.isNullOrBlank()) Text(subtitle, color = c.textMuted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Each keystroke writes the text, which restarts the search effect.
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp), singleLine = true,
            placeholder = { Text(stringResource(R.string.search_enter_name_or_id), color = c.textMuted) })
        // One list for both modes, chosen by the same two-character rule as the search effect.
        LazyColumn(Modifier.fillMaxSize()) {
            // Same threshold as the effect, so the list switches to results when searching starts.
            if (query.value.trim().length < 2) {
                // The "c" prefix keeps chat keys apart from "u" user and "g" group keys.
                items(chats, key = { "c${it.chatId}" }) { ch ->
                    ChatsListRow(ch.peerName.ifBlank { ch.peerPelvevexId }, ch.peerAvatarUrl, AnnotatedString("@${ch.peerPelvevexId}"), onClick = { onChat(ch) })
                }
            } else {
                // The current user is left out of the results.
                items(users.filterNot { it.isMe }, key = { "u${it.id}" }) { u ->
                    ChatsListRow(u.name, u.avatarUrl, AnnotatedString("@${u.pelvevexId}"), onClick = { onUser(u) })
                }
                // Found groups come after the people, and only when onGroup is set.
                if (onGroup != null) items(groups, key = { "g${it.chatId}" }) { g -> FoundGroupRow(g) { onGroup(g) } }
            }
        }
    }
}
