package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.GroupCatalogDto

/**
 * Draws the catalog group at index i, then a divider; clicks go through CatalogGroupJoinAction.
 */
class CatalogItemContent(
    private val items: List<GroupCatalogDto>,
    private val vm: ChatsListViewModel,
    private val onOpenGroup: (chatId: Long, title: String?) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        val g = items[i]
        CatalogGroupRow(g, CatalogGroupJoinAction(vm, g, onOpenGroup))
        Divider()
    }
}
