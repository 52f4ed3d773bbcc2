/*
 * Content-type function that gives every item the same null type.
 */
package ru.pelvevex.app.ui.screens

internal object GalleryNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
