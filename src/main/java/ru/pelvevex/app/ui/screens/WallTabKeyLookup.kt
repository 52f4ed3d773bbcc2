/*
 * Adapts a key function that takes an index and a label into an index-only lookup.
 */
package ru.pelvevex.app.ui.screens

private class WallTabKeyLookup(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
