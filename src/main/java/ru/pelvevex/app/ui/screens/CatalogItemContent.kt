package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.FoundGroupDto

/**
 * Draws the found group at index i, then a divider; i must lie within items.
 */
class FoundItemContent(
    private val items: List<FoundGroupDto>,
    private val vm: ChatsListViewModel,
    private val onOpenGroup: (chatId: String, title: String?) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        val g = items[i]
        FoundGroupRow(g, FoundGroupClickAction(vm, g, onOpenGroup))
        Divider()
    }
}
