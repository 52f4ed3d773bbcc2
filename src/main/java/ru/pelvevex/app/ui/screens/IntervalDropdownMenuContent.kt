package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import ru.pelvevex.app.data.auth.AuthRepository

internal class IntervalDropdownMenuContent(
    private val intervalOptions: List<Pair<Int, String>>,
    private val intervalState: MutableState<Int>,
    private val scope: CoroutineScope,
    private val intervalMenuState: MutableState<Boolean>,
    private val repo: AuthRepository,
    private val chatId: Long,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(`$this$DropdownMenu`: ColumnScope, `$composer`: Composer, `$changed`: Int) {
        // If no relevant input changed and the composer allows skipping, the previously composed
        // items are kept as they are.
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) { `$composer`.skipToGroupEnd() } else {
            // The trace start and end markers are emitted only while a trace is recording, and
            // they must stay paired around the body.
            if (isTraceInProgress()) traceEventStart(-1606173721, `$changed`, -1, "ru.pelvevex.app.ui.screens.GroupSettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupProfileScreen.kt:1469)")
            // Items appear in list order, and an empty list gives an empty menu. Each click
            // handler captures its own seconds value s.
            intervalOptions.forEach { (s, label) ->
                DropdownMenuItem(text = composableLambda(`$composer`, 1681385790, true, IntervalItemText(label, s, intervalState)), onClick = IntervalMenuItemClick(s, scope, intervalState, intervalMenuState, repo, chatId), modifier = null, enabled = false, leadingIcon = null, trailingIcon = null, colors = null, contentPadding = null, interactionSource = null, `$composer` = `$composer`, `$changed` = 6, `$default` = 0x1fc)
            }
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
