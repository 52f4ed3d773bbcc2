/*
 * Keys a gallery item by the string form of its uri.
 */
package ru.pelvevex.app.ui.screens

internal object GalleryMediaUri : Function1<GalleryMedia, String> {
    override fun invoke(item: GalleryMedia): String = item.uri.toString()
}
