package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.GroupCatalogDto

/**
 * Draws the catalog group at index i, then a divider; clicks go through CatalogGroupClickAction.
 */
class CatalogItemContent(
    private val items: List<GroupCatalogDto>,
    private val vm: ChatsListViewModel,
    private val onOpenGroup: (chatId: String, title: String?) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        val g = items[i]
        CatalogGroupRow(g, CatalogGroupClickAction(vm, g, onOpenGroup))
        Divider()
    }
}
