/*
 * Handles the auto-scroll switch by writing the new value to the state at once, then launching a
 * coroutine that saves it for this chat.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository

internal class AutoScrollToggle(
    private val scope: CoroutineScope,
    private val autoScrollState: MutableState<Boolean>,
    private val repo: AuthRepository,
    private val chatId: Long,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { autoScrollState.value = it; scope.launch { saveBannerAutoScroll(repo, chatId, it) } }
}
