/*
 * Names the four corners of a rectangle in clockwise order, starting at top left.
 */
package ru.pelvevex.app.ui.qstory

internal enum class Corner {

    TL,

    TR,

    BR,

    BL;

}
