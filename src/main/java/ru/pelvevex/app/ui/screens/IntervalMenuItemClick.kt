/*
 * Click handler for one interval menu item, created for each option with that option's seconds
 * value.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository

internal class IntervalMenuItemClick(
    private val seconds: Int,
    private val scope: CoroutineScope,
    private val intervalState: MutableState<Int>,
    private val intervalMenuState: MutableState<Boolean>,
    private val repo: AuthRepository,
    private val chatId: Long,
) : () -> Unit {
    /**
     * The selection and the menu closing show at once, and applyBannerInterval runs afterwards in
     * the scope with the same seconds.
     */
    override fun invoke() { intervalState.value = seconds; intervalMenuState.value = false; scope.launch { applyBannerInterval(repo, chatId, seconds) } }
}
