/*
 * Click handler that starts submitGroupUpdate in the given scope and returns at once, with the
 * outcome reported through the passed states and onDone.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository

internal class SubmitGroupClick(
    private val scope: CoroutineScope,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val desc: RichFieldState,
    private val onDone: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val errState: MutableState<String?>,
    private val titleState: MutableState<String>,
) : () -> Unit {
    /**
     * Every call launches a separate coroutine, so two clicks start two submissions.
     */
    override fun invoke() { scope.launch { submitGroupUpdate(repo, chatId, desc, onDone, busyState, errState, titleState) } }
}
