/*
 * Turns a per-item content-type function into a per-index one by looking up items[index].
 */
package ru.pelvevex.app.ui.screens

internal class GalleryIndexedContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
