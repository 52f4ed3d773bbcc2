/*
 * Holds one pending PeopleFilter until take returns and clears it.
 */
package ru.pelvevex.app.ui.screens

object GeoCatalogBus {
    @Volatile
    private var pending: PeopleFilter? = null

    fun set(f: PeopleFilter) { pending = f }

    fun take(): PeopleFilter? = pending.also { pending = null }
}
