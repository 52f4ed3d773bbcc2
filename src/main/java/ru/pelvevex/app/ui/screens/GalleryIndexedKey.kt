/*
 * Turns a per-item key function into a per-index key lookup over items.
 */
package ru.pelvevex.app.ui.screens

internal class GalleryIndexedKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
