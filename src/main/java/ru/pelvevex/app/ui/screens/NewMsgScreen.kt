package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.R

/**
 * New message: pick one of the user's chats or find a person by name or @id to start a direct
 * chat (the chat itself is created on the first message); a group found by its @alias opens as
 * a stranger's group.
 */
@Composable
fun NewMsgScreen(
    onBack: () -> Unit,
    onStartChat: (vid: String, name: String) -> Unit,
    onOpenStrangerGroup: (chatId: Long, title: String) -> Unit,
) {
    val vm: ForwardPickerViewModel = viewModel()
    PeoplePicker(stringResource(R.string.chats_new_dialog), null, vm, onBack,
        onChat = { onStartChat(it.peerPelvevexId, it.peerName.ifBlank { it.peerPelvevexId }) },
        onUser = { onStartChat(it.pelvevexId, it.name) },
        onGroup = { onOpenStrangerGroup(it.chatId, it.title) })
}
