/*
 * Turns a catalog group into a string key, for example chat id 42 becomes cg42.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupCatalogDto

internal object CatalogGroupKeySelector : (GroupCatalogDto) -> String {
    override fun invoke(group: GroupCatalogDto) = "cg${group.chatId}"
}
