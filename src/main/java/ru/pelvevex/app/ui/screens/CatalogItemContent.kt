/*
 * Draws the found group at index i as a FoundGroupRow, with joins handled by FoundGroupJoinAction
 * over vm and onOpenGroup, then a divider; lazyItemScope goes unused.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.FoundGroupDto

class FoundItemContent(
    private val items: List<FoundGroupDto>,
    private val vm: ChatsListViewModel,
    private val onOpenGroup: (chatId: Long, title: String?) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        val g = items[i]
        FoundGroupRow(g, FoundGroupJoinAction(vm, g, onOpenGroup))
        Divider()
    }
}
