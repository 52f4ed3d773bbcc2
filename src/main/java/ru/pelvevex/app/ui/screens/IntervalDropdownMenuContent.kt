package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import ru.pelvevex.app.data.auth.AuthRepository

internal class IntervalDropdownMenuContent(
    private val intervalOptions: List<Pair<Int, String>>,
    private val intervalState: MutableState<Int>,
    private val scope: CoroutineScope,
    private val intervalMenuState: MutableState<Boolean>,
    private val repo: AuthRepository,
    private val chatId: Long,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Items appear in list order, and an empty list gives an empty menu. Each click handler
        // captures its own seconds value s; the current one is shown bold.
        intervalOptions.forEach { (s, label) ->
            DropdownMenuItem(
                text = { Text(label, fontWeight = if (intervalState.value == s) FontWeight.Bold else FontWeight.Normal) },
                onClick = IntervalMenuItemClick(s, scope, intervalState, intervalMenuState, repo, chatId),
            )
        }
    }
}
