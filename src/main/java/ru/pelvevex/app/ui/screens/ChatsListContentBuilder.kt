/*
 * Fills a chats-screen lazy list in three parts: found groups under their own header, then visible
 * groups narrowed by the catalog filter, then catalog groups not already found under a second
 * header. Every row is followed by a divider.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import ru.pelvevex.app.data.auth.FoundGroupDto
import ru.pelvevex.app.data.auth.GroupCatalogDto
import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class ChatsListContentBuilder(
    private val visibleGroups: List<GroupSummaryDto>,
    private val gFound: List<FoundGroupDto>,
    private val gCatalog: List<GroupCatalogDto>,
    private val catalogFilterDelegate: MutableState<CatalogFilterState>,
    private val vm: ChatsListViewModel,
    private val onOpenGroup: (chatId: Long, title: String?) -> Unit,
    private val gRow: @Composable (GroupSummaryDto) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The filter state is read once per invocation through the delegate's value, so a new
        // filter applies only when this content is built again.
        val catalogFilter by catalogFilterDelegate
        // Keeps only groups matching the selected country and city, if set.
        val filteredGroups =
            visibleGroups.filter { g ->
                if (catalogFilter.countryCode != null && g.countryCode != catalogFilter.countryCode) {
                    return@filter false
                }
                if (catalogFilter.cityId != null && g.cityId != catalogFilter.cityId) {
                    return@filter false
                }
                // Reached only when each set criterion matched; with a country set and city null,
                // every group of that country is kept, whatever its city.
                true
            }

        if (gFound.isNotEmpty()) {
            // Lazy list keys must be unique across the whole list, so the header keys must differ
            // from every item key.
            lazyListScope.item(key = "foundHeader") {
                SectionHeader("Найдено по вашему запросу")
            }
            lazyListScope.items(
                gFound,
                key = FoundGroupKeySelector,
                contentType = ChatsScreenItemsDefault,
            ) { g ->
                FoundGroupRow(g, FoundGroupJoinAction(vm, g, onOpenGroup))
                Divider()
            }
        }
        // Visible groups have no header; an empty filtered list emits nothing between the two
        // sections.
        lazyListScope.items(
            filteredGroups,
            key = GroupKeyFunction,
            contentType = ChatsScreenItemsDefault,
        ) { g ->
            gRow(g)
            Divider()
        }
        // Catalog entries already listed among found groups are skipped.
        val gCatDisp = gCatalog.filter { cat -> gFound.none { it.chatId == cat.chatId } }
        // If found holds chat 5 and the catalog holds 5 and 7, only 7 appears; when every catalog
        // entry was found, the header is dropped too.
        if (gCatDisp.isNotEmpty()) {
            lazyListScope.item(key = "catalogHeader") {
                SectionHeader("Можно вступить")
            }
            lazyListScope.items(
                gCatDisp,
                key = CatalogGroupKeySelector,
                contentType = ChatsScreenItemsDefault,
            ) { g ->
                CatalogGroupRow(g, CatalogGroupJoinAction(vm, g, onOpenGroup))
                Divider()
            }
        }
    }
}
